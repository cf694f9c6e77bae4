/*
 * Measures an image view so that a dimension given as 0 in its measure spec is derived from the
 * drawable's aspect ratio. Only the spec sizes are used, not their modes.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/***
 * ImageView dont une dimension nulle est calculée selon les proportions de l'image
 */
public class ScaleImageView extends AppCompatImageView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any exception, such as division by zero when the drawable's intrinsic size is 0, falls
        // back to the standard ImageView measure.
        try {
            Drawable d = getDrawable();
            // Without a drawable, the view takes no space.
            if (d == null) {
                setMeasuredDimension(0,0);
                return;
            }

            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            if (height == 0 && width == 0) {
                setMeasuredDimension(width, height);
                return;
            }
            // E.g. width 300 with a 200x100 drawable gives a height of 300 * 100 / 200 = 150.
            if (height==0) {
                setMeasuredDimension(width,
                        // Keep aspect ratio
                        width * d.getIntrinsicHeight() / d.getIntrinsicWidth()
                );
                return;
            }
            if (width == 0) {
                // E.g. height 150 with a 200x100 drawable gives a width of 150 * 200 / 100 = 300.
                setMeasuredDimension(height * d.getIntrinsicWidth() / d.getIntrinsicHeight(), height);
                return;
            }
            // When both sizes are non-zero, they are taken as they are, even if this stretches the
            // image.
            setMeasuredDimension(width, height);
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
