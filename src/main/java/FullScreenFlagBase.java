import com.hellomoto.fullscreen.FullCn;

/** Class implementing a base full screen class with checks for completion of required flags. */
abstract class FullScreenFlagBase extends FullCn implements Screen {
	int pending;
	int done;

	FullScreenFlagBase() {
		setFullScreenMode(true);
	}

	/**
	 * Moves flags to done only if at least one is still pending.
	 */
	final void completeFlags(int flags) {
		if ((pending&flags) != 0) {
			pending &= ~flags;
			done |= flags;
		}
	}
}
