// Stand-in for the feedback-form service lib.feedback.ui (not served): a form with a rating and a
// message. Send logs them (there is no feedback server) and tells the host activity, which
// implements Feedback.OnFeedbackListener.
package lib.feedback.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class FeedbackFragment extends Fragment {
    private Feedback.OnFeedbackListener listener;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Feedback.OnFeedbackListener) {
            listener = (Feedback.OnFeedbackListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        RatingBar rating = new RatingBar(context);
        rating.setNumStars(5);
        rating.setStepSize(1f);
        EditText message = new EditText(context);
        message.setHint("Your feedback");
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> {
            Log.i("Feedback", "rating=" + rating.getRating() + ", message=" + message.getText());
            if (listener != null) {
                listener.onFeedbackDone();
            }
        });
        form.addView(rating, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        form.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        form.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return form;
    }
}
