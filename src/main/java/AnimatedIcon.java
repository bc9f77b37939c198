/*
 * Attaches a looping animation to an actor, placed at an offset worked out from the actor's type
 * and y, and runs a one-shot countdown that starts at the spec's delay. Callers tick it each
 * frame, draw it with a low flag, and call reset to restart both the animation and the countdown.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedIcon
{
	private IconSpec params;
	private Actor owner;
	private Animation frame;
	public int timer;
	private boolean active;

	public AnimatedIcon(Actor owner, IconSpec def)
	{
		this.params = def;
		this.owner = owner;
		reset();
	}

	public final void reset()
	{
		this.timer = getDelay();
		this.frame = Animation.create(this.params.animId);
		this.active = true;
	}

	public final void draw(Graphics g, int anim, boolean low)
	{
		// Nothing is drawn unless the caller's low flag equals the spec's, and a null frame also
		// draws nothing.
		if (this.frame == null || this.params.low != low)
		{
			return;
		}

		int index = -1;
		int tile = Engine.tileIndex(owner.type, owner.getY());
		int[] dims = Engine.tilePos(this.params.col, this.params.row, tile);
		switch (this.params.kind)
		{
		// Only kinds 2 and 3 pick a frame from the caller's anim counter; every other kind passes
		// -1 to the animation.
		case 2: case 3:
			index = Engine.frameIndex(anim, this.frame.frameCount());
		break;
		}
		this.frame.draw(g, owner.x + dims[0], owner.y + dims[1], -1, index);
		// Recreating a finished animation makes it loop.
		if (this.frame.isDone())
		{
			this.frame = Animation.create(this.params.animId);
		}
	}

	public final boolean isReady()
	{
		// Reduces to: true when there are no entries or the countdown is still running.
		return !(this.params.entries.size() > 0 && !this.active) || this.params.entries.size() == 0;
	}

	public final boolean isPending()
	{
		return this.params.entries.size() > 0 && this.active;
	}

	public final int getDelay()
	{
		return this.params.delay;
	}

	public final boolean tick(int dt)
	{
		if (this.active)
		{
			this.timer -= dt;
			// Returns true only on the tick that reaches zero; active then stays false until
			// reset, so later ticks return false.
			if (this.timer <= 0)
			{
				this.active = false;
				return true;
			}
		}
		return false;
	}

	public final void addTime(int time)
	{
		this.timer += time;
	}
}
