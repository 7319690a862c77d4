package dalrozo.agro.logic;

/**
 * A seeder request refused by the driver or failed on the way to the device.
 */
public class SeederException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum ErrorType {
        ConnectionProblem, Uncalibrated, BadPercent, BadMode
    }

    /**
     * Lets callers react by kind of failure without parsing the message.
     */
    private final ErrorType errorType;

    public SeederException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
