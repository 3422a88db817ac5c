package callbacks;

/**
 * Told when a paused session resumes because the location provider came back.
 */
public interface ResumeListener {
    void onResumed();
}
