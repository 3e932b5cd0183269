package unnamed;

/**
 * The values that GameCanvas.guardA..guardH must hold, in that order, for its methods to run.
 */
public class Guard {
	public static final int[] KEYS = {34351, 20747, 6498, 15917, 54272, 62347, 3293, 46426};
}
