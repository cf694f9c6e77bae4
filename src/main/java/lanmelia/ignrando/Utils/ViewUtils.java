/*
 * Static Android view helpers: showing or hiding the soft keyboard, reading strings under a chosen
 * locale, sizing a ListView to its rows, tinting drawables, reading status and navigation bar
 * heights, and setting margins directly or from system bar insets. The methods share no state;
 * each acts only on the views, drawables or contexts passed in. Methods that change layout params
 * or views must run on the main thread, as Android requires for view work.
 */
package lanmelia.ignrando.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

public class ViewUtils {
    // Affiche le clavier pour l'EditText, ou le masque si l'EditText est null
    public static void ForceKeyboard(final Activity activity, final EditText edittext){
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (edittext != null) {
            // Posted on the main looper with a 200 ms delay, so focus and the keyboard request
            // happen after the current UI pass rather than while the view may still be attaching.
            Runnable showKeyboard = new Runnable() {
                @Override
                public void run() {
                    edittext.requestFocus();
                    imm.showSoftInput(edittext, 0);
                }
            };
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(showKeyboard, 200);
        } else {
            // With no focused view, a new detached View stands in so the token lookup below does
            // not dereference null.
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        String result;
        // The configuration is copied before changing its locale, so the context's own
        // configuration is left as is; the derived context resolves the resource in that locale,
        // e.g. an English string while the device is set to French.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(requestedLocale);
        result = context.createConfigurationContext(config).getText(resourceId).toString();
        return result;
    }
    public static void UpdateFrenchNamesCategoriesPOIS(Context context){
        Locale locale = new Locale("fr");
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // CategoryResMapPOI receives a context whose resources resolve in French, whatever the
        // device language is.
        CategoryResMapPOI.UpdateCategoriesFrenchName(context.createConfigurationContext(config));
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // A negative count means every adapter row is measured.
        setListViewHeightBasedOnChildren(listView, -1);
    }

    /**
     * Met a jour la hauteur d'une liste view en fonction du nombre d'elements de la liste ET si le parametre est >= 0 le nombre d'elements visibles.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int itemsVisibleCount) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;

        int totalHeight = 0;
        // For example, 10 rows with itemsVisibleCount 3 gives 3; with -1 it gives all 10.
        int visibleCount = itemsVisibleCount < 0 ? adapter.getCount() : Math.min(adapter.getCount(), itemsVisibleCount);
        // AT_MOST caps each row at the list's current width; before the list is laid out that
        // width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < visibleCount; i++) {
            // Passing null as convertView makes the adapter build a fresh row for each index, so
            // each measured height comes from that row's own content.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += listItem.getMeasuredHeight();
        }

        // Requires the list to already have layout params, meaning it has been given params or
        // added to a parent.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 48 px, a 2 px divider and 8 px top and bottom padding give 144 +
        // 4 + 16 = 164 px. With no rows, max keeps the divider count at 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, visibleCount - 1))
                                    + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * setButtonsImagesTint: Teinte les images d'un bouton
     */
    public static void setButtonsImagesTint(Button button, ColorStateList colorStateList) {
        // The array holds the start, top, end and bottom slots; empty slots are null and are
        // skipped.
        for (Drawable cButtonD : button.getCompoundDrawables()) {
            if (cButtonD != null) {
                cButtonD.setTintList(colorStateList);
            }
        }
    }

    public static void setImageViewTint(ImageView img, ColorStateList colorStateList) {
        // Requires the ImageView to have a drawable set.
        img.getDrawable().setTintList(colorStateList);
    }

    /**
     * getStatusBatHeight: Recuperer la hauteur de la barre d'etat
     */
    public static int getStatusBatHeight(Activity activity){
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        // The visible frame's top edge sits below the status bar, so its value is the bar height;
        // this depends on the window already being laid out.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int iStatusBarHeight = rectangle.top;
        return iStatusBarHeight;
    }

    /**
     * getStatusBarHeightOnCreate: Recuperer la hauteur de la barre d'etat
     */
    public static int getStatusBarHeightOnCreate(Context context) {
        int bu_navbarHeight = 0;
        // Looks up the framework dimension by name; if it is not found the id is 0 and the method
        // returns 0.
        int bu_resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (bu_resourceId > 0) {
            bu_navbarHeight = context.getResources().getDimensionPixelSize(bu_resourceId);
        }
        return bu_navbarHeight;
    }

    public static void setStatusBarHeightSpacer(Context context, View view, float paddingDp) {
        // The bar height is converted to dp, reduced by the padding, clamped to 0..96 dp and
        // converted back to px. For example, a 40 dp bar with the default 24 dp padding gives a 16
        // dp spacer; a 24 dp bar gives 0.
        float statusBarHeightDp = DisplayUnitsConvert.Pixels2Dp(getStatusBarHeightOnCreate(context));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) DisplayUnitsConvert.Dp2Pixels(
                Math.max(0.0f, Math.min(96.0f, statusBarHeightDp - paddingDp))
        );

        // A computed height of 0 leaves the view's existing height unchanged.
        if (layoutParams.height > 0)
            view.setLayoutParams(layoutParams);
    }

    public static void setStatusBarHeightSpacer(Context context, View view) {
        setStatusBarHeightSpacer(context, view, 24.0f);
    }

    /**
     * getNavigationBarHeight: Recuperation de la hauteur de la barre de navigation
     */
    public static int getNavigationBarHeight(Context context) {
        int bu_navbarHeight = 0;
        // Returns the framework's declared bar size, not the live inset, and 0 if no such resource
        // exists.
        int bu_resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen","android");
        if (bu_resourceId > 0) {
            bu_navbarHeight = context.getResources().getDimensionPixelSize(bu_resourceId);
        }
        return bu_navbarHeight;
    }

    // setDrawableColor
    public static void setDrawableColor(Drawable drawable, int color) {
        // Drawables of any other type are left unchanged.
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable)drawable).getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable)drawable).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable)drawable).setColor(color);
        }
    }

    /** UPDATE MARGE d'une vue en px
     */
    public static void setMargins(View v, int left, int top, int right, int bottom) {
        // Margins are in px and only applied when the parent's params support margins; otherwise
        // nothing changes.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }
    // SET MARGIN
    public static void setFrameMargin(View cView, int fM_left, int fM_top, int fM_right, int fM_bottom
                                    , int fM_w, int fM_h){
        DisplayMetrics metrics = cView.getContext().getResources().getDisplayMetrics();
        // fM_w et fM_h sont en dp => les convertir en px
        if (fM_w > 0) {
            fM_w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fM_w, metrics);
        }
        if (fM_h > 0) {
            fM_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fM_h, metrics);
        }
        // The view's params are replaced with FrameLayout params, so this fits a view whose parent
        // is a FrameLayout.
        var fM_RtView = new FrameLayout.LayoutParams(fM_w, fM_h);
        // Margins are always treated as dp and truncated by the cast, e.g. 5 dp at density 1.5
        // gives 7 px.
        fM_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fM_top, metrics);
        fM_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fM_right, metrics);
        fM_left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fM_left, metrics);
        fM_bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fM_bottom, metrics);
        fM_RtView.setMargins(fM_left, fM_top, fM_right, fM_bottom);
        cView.setLayoutParams(fM_RtView);
    }

    /**
     * les deux fonction suivantes permettent de positionner une vue au dessus des boutons de navigation
     */
    public static void ensureViewAboveNavButtons(View view) {
        ensureViewAboveNavButtons(view, 1.0f, 1.0f);
    }
    public static void ensureViewAboveNavButtons(View view, float iMultX, float iMultY) {
        // The listener runs on each insets dispatch; margins are recomputed from the insets each
        // time, not added, so repeated calls do not accumulate.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets barsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Assumes the view's params support margins; the top margin is never changed.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            // A multiplier of 1 adds nothing; for example iMultY 1.5 on a 200 px tall view adds
            // 100 px to the bottom margin, and the width-based extra goes to the right margin.
            float mMimapMultX = iMultX - 1.0f;
            float mMimapMultY = iMultY - 1.0f;
            int mMimapABw = (int)(v.getWidth() * mMimapMultX);
            int mMimapABh = (int)(mMimapMultY * v.getHeight());

            mlp.leftMargin = barsInsets.left;
            mlp.bottomMargin = barsInsets.bottom + mMimapABh;
            mlp.rightMargin = barsInsets.right + mMimapABw;

            v.setLayoutParams(mlp);
            // Returning CONSUMED keeps these insets from being dispatched on to the view's
            // children.
            return WindowInsetsCompat.CONSUMED;
        });
    }
}
