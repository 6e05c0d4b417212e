/*
 * Unchecked, so scheduling code can throw it without declaring it.
 */
package ads.model;

/**
 * Thrown when a scheduler is given an advertising config it cannot schedule.
 */
public class AdSourceException extends RuntimeException {

    public AdSourceException(String message) {
        super(message);
    }
}
