package callbacks;

/**
 * Accepted by SkiService.setSummaryListener and not called.
 */
public interface SummaryListener {

}
