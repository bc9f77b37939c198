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
			Display.getDisplay(this).setCurrent(new HG());
			new Thread(HG.canvas).start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		HG.flush();
	}
}
