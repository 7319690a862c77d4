/*
 * Callback that hands a new margin, as a double, to its implementer.
 */
package dalrozo.agro.logic;

public interface ChangeMarginEvent {
	void invoke(double margin);
}
