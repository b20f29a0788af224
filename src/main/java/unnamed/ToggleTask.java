/*
 * Timer task that calls target.advance() when mode equals MODE_ON and target.begin() for any other
 * mode.
 */
package unnamed;

import java.util.TimerTask;

public final class ToggleTask extends TimerTask {
	public static byte MODE_OFF = 0;
	public static byte MODE_ON = 1;
	public TimedStep target = null;
	public byte mode;

	public ToggleTask(TimedStep target, byte mode) {
		this.mode = mode;
		this.target = target;
	}

	public final void run() {
		if (mode == MODE_ON)
			target.advance();
		else
			target.begin();
	}
}
