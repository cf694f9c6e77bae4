/*
 * Lets the user rate and review a route, sending each change to the server through Client and
 * saving accepted values in DB_UserRatings. DisplayRoute loads the stored rating into lastRate and
 * fills the rating bar, value label and comment field. onMainViewCreated wires the submit button,
 * the rating bar and the comment watcher. A user rating change calls submitRating and the submit
 * button calls submitReview. Their callbacks save locally via updateLastRating or
 * updateLastReview, then restore the controls through enableRating or enableSubmit. The listener
 * is told only when a rating is accepted.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.Models.Client.GenericResponse;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.DB.DB_UserRatings;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.views.CustomLinearLayout;

public class fragmentRouteInfoRating extends CustomLinearLayout {

    EditText ratingComments;
    TextView ratingCommentsText;
    RatingBar ratingBarUser;
    TextView ratingUserValue;
    Button submit;
    private IRatingSubmitListener listener = null;

    RouteInfoResult lastResult = null;
    /**
     * The stored rating for the shown route, or null when none exists; it is the baseline for
     * change detection in the rating and comment listeners.
     */
    DB_UserRatings lastRate = null;

    public fragmentRouteInfoRating(Context context) {
        super(context);
    }

    public fragmentRouteInfoRating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentRouteInfoRating(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IRatingSubmitListener getListener() {
        return listener;
    }

    public void setListener(IRatingSubmitListener listener) {
        this.listener = listener;
    }

    public MainActivity getActivity() {return (MainActivity) getContext();}

    protected int getResourceID() {return R.layout.fragment_route_details_rating;}

    @Override
    protected void onMainViewCreated(View v) {

        ratingComments = v.findViewById(R.id.ratingComments);
        ratingCommentsText = v.findViewById(R.id.ratingCommentsText);
        ratingBarUser = v.findViewById(R.id.ratingBarUser);
        ratingUserValue = v.findViewById(R.id.ratingUserValue);
        submit = v.findViewById(R.id.submit);

        // This runs before the listeners below are attached, so filling the bar and comment field
        // does not trigger a submission or the watcher.
        if (lastResult != null) DisplayRoute(lastResult);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReview();
            }
        });

        ratingBarUser.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                // b is true only for user changes, so the setRating calls in DisplayRoute and the
                // snap below never reach submitRating.
                if (!b) return;

                // Picking the value already stored sends nothing.
                if (lastRate != null && v == lastRate.getRating()) return;

                // Values under 1 are pushed back to 1; that snap is programmatic, so it is not
                // submitted by itself.
                if (v < 1) {
                    ratingBarUser.setRating(1);
                    return;
                }
                submitRating();
            }
        });

        ratingComments.addTextChangedListener(reviewTextWatcher);
    }

    /**
     * Turns the submit button on only for a non-empty comment that differs from the stored one, so
     * with "nice" stored, typing "nice" keeps it off; without a stored rating the button state is
     * left as is.
     */
    TextWatcher reviewTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (lastRate == null) return;
            String newString = s.toString();
            boolean enabled = (newString.length() > 0 && newString.compareTo(lastRate.getUserComments()) != 0);
            submit.setEnabled(enabled);
        }
    };

    /**
     * Saves only when the track exists in the local track table; otherwise the server-side rating
     * is not mirrored locally.
     */
    private void updateLastRating(int track_id, int rating) {

        if (DB_Track_IGN.getTrackByID(track_id, true) == null) return;

        DB_UserRatings ratings;
        if (lastRate == null) {
            // The 0 here matches the first argument of the DB_UserRatings.getRating(0, id) lookup
            // in DisplayRoute, and the comment starts empty.
            ratings = new DB_UserRatings(track_id, 0, rating, "");
        } else {
            lastRate.setRating(rating);
            ratings = lastRate;
        }
        DB_UserRatings.saveRating(ratings);
    }

    /**
     * Works like updateLastRating but changes the comment; a new record gets rating 0.
     */
    private void updateLastReview(int track_id, String review) {

        if (DB_Track_IGN.getTrackByID(track_id, true) == null) return;

        DB_UserRatings ratings;
        if (lastRate == null) {
            ratings = new DB_UserRatings(track_id, 0, 0, review);
        } else {
            lastRate.setUserComments(review);
            ratings = lastRate;
        }
        DB_UserRatings.saveRating(ratings);
    }

    /**
     * Runs through runOnUiThread so the view changes happen on the UI thread whichever thread
     * delivers the callback. On success the typed comment becomes read-only text and submit stays
     * off. On failure the editor comes back with submit on, so the user can retry.
     */
    private void enableSubmit(final boolean sucess) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sucess) {
                    ratingCommentsText.setText(ratingComments.getText().toString());
                    ratingCommentsText.setVisibility(View.VISIBLE);
                    ratingComments.setVisibility(View.GONE);
                    submit.setEnabled(false);
                } else {
                    ratingCommentsText.setVisibility(View.GONE);
                    ratingComments.setVisibility(View.VISIBLE);
                    submit.setEnabled(true);
                }
                // In both branches this undoes the disabling done at the start of submitReview.
                ratingComments.setEnabled(true);
            }
        });
    }

    /**
     * The bar is re-enabled in every case, but the listener is called only after a successful
     * rating.
     */
    private void enableRating(final boolean sucess) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ratingBarUser.setEnabled(true);
                if (sucess && listener != null) listener.onUpdate();
            }
        });
    }

    /**
     * Both controls are disabled before the empty check, so an empty comment returns with them
     * still disabled.
     */
    private void submitReview() {

        submit.setEnabled(false);

        ratingComments.setEnabled(false);

        String comment = ratingComments.getText().toString();
        if (comment.length() == 0) return;

        Client.getInstance().reviewIgnObject(lastResult.getObjet().getId(), ratingComments.getText().toString(), new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                // A reply counts as accepted only when it has a body with a non-null message; any
                // other reply is treated as an error.
                if (response.body() != null && response.body().getMessage() != null) {
                    // The comment is read again from the field, which is still disabled and so
                    // holds the text that was sent.
                    updateLastReview(lastResult.getObjet().getId(), ratingComments.getText().toString());
                    NQToast.makeText(getContext(), getContext().getString(R.string.review_submitted), NQToast.LENGTH_LONG).show();
                    enableSubmit(true);
                } else {
                    NQToast.makeText(getContext(), "Errors occurred", NQToast.LENGTH_LONG).show();
                    enableSubmit(false);
                }
            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                if (t.getMessage() != null) NQToast.makeText(getContext(), t.getMessage(), NQToast.LENGTH_LONG).show();
                else NQToast.makeText(getContext(), "Errors occurred", NQToast.LENGTH_LONG).show();
                enableSubmit(false);
            }
        });
    }

    private void submitRating() {

        // The float rating is truncated, so 3.5 is sent as 3; a zero rating is never sent.
        final int rating = (int) ratingBarUser.getRating();

        if (rating <= 0) return;

        // The bar stays disabled until enableRating runs from either callback, which blocks
        // overlapping submissions.
        ratingBarUser.setEnabled(false);

        Client.getInstance().rateIgnObject(lastResult.getObjet().getId(), rating, new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                if (response.body() != null && response.body().getMessage() != null) {
                    updateLastRating(lastResult.getObjet().getId(), rating);
                    // The label shows the truncated value with one decimal in the default locale,
                    // for example "3.0".
                    ratingUserValue.setText(String.format(Locale.getDefault(), "%.1f", (float) rating));
                    NQToast.makeText(getContext(), getContext().getString(R.string.rating_submitted), NQToast.LENGTH_LONG).show();
                    enableRating(true);
                } else {
                    NQToast.makeText(getContext(), "Errors occurred", NQToast.LENGTH_LONG).show();
                    enableRating(false);
                }
            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                if (t.getMessage() != null) NQToast.makeText(getContext(), t.getMessage(), NQToast.LENGTH_LONG).show();
                else NQToast.makeText(getContext(), "Errors occurred", NQToast.LENGTH_LONG).show();
                enableRating(false);
            }
        });
    }


    public void DisplayRoute(RouteInfoResult lastResult) {
        this.lastResult = lastResult;

        // Only the first stored rating for this route is used.
        DB_UserRatings[] lastRates = DB_UserRatings.getRating(0, lastResult.getObjet().getId());
        if (lastRates != null && lastRates.length > 0) {
            lastRate = lastRates[0];
            ratingBarUser.setRating(lastRate.getRating());
            ratingUserValue.setText(String.format(Locale.getDefault(), "%.1f", (float) lastRate.getRating()));
            ratingComments.setText(lastRate.getUserComments());
            submit.setText(R.string.add_review);
        } else {
            lastRate = null;
            ratingBarUser.setRating(0);
            ratingUserValue.setText("--");
            ratingComments.setText("");
            submit.setText(R.string.add_review);
        }

        // Every display starts in edit mode with submit off; it is enabled later by the text
        // watcher or by enableSubmit.
        ratingCommentsText.setVisibility(View.GONE);
        ratingComments.setVisibility(View.VISIBLE);
        submit.setEnabled(false);
    }


    /**
     * Implemented by the owner of this view; onUpdate is called on the UI thread after the server
     * accepts a rating.
     */
    public interface IRatingSubmitListener {
        void onUpdate();
    }
}
