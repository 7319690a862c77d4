/*
 * Callback reporting entered text and whether it was non-empty after trimming.
 */
package dalrozo.agro.logic;

public interface ChangeValueEvent {
		void invoke(boolean valid, String newName);
	}
