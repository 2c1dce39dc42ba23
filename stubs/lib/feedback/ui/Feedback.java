// Stand-in for the feedback-form service lib.feedback.ui (not served): the listener that the host
// screen implements to hear that the user has sent the form.
package lib.feedback.ui;

public final class Feedback {
    private Feedback() {
    }

    public interface OnFeedbackListener {
        void onFeedbackDone();
    }
}
