import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Program B's MIDlet: shows the HG canvas and starts its thread. */
public final class HGMIDlet extends MIDlet
{
	protected void startApp()
	{
		HG.midlet = this;
		if (HG.canvas == null)
		{
			new Thread(new HG()).start();
		}
		Display.getDisplay(this).setCurrent(HG.canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		HG.stopMusic();
	}
}
