/*
 * Keeps a stack of Level screens built from the static definitions table and routes painting,
 * updates and key selection to the top one. push builds a Level from a definition and records its
 * id as currentId; pop and restart keep currentId in step with the new top. navigate is the action
 * dispatcher: each destination id changes game state, music and flags, and reshapes the stack. The
 * active flag says whether the stack is showing; pop clears it when the last screen goes.
 * initStack must run before push, pop or any method that reads the top, and those reading methods
 * need at least one screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScreenStack
{
	/**
	 * One screen definition per defId, passed whole to Level.create. Row 1 can be rewritten in
	 * place by definitionFor.
	 */
	public static int[][][] definitions = new int[][][] {
		new int[][] { new int[] {203, 225}, new int[] {100, 123, 1}, new int[] {105}, new int[] {100, 100, 8}, new int[] {100, 114, 2}, new int[] {100, 80, 17}, new int[] {100, 104, 3}, new int[] {100, 118, 14} },
		new int[][] { new int[] {203, 225}, new int[] {50, 65571}, new int[] {101, 27, 11}, new int[] {101, 28, 14}, new int[] {202, 27, 31} },
		new int[][] { new int[] {203, 225}, new int[] {50, 114}, new int[] {102, 115, 0}, new int[] {102, 116, 1}, new int[] {102, 124, 2}, new int[] {3, 0, 6}, new int[] {2, 1, 7} },
		new int[][] { new int[] {203, 225}, new int[] {50, 104}, new int[] {104, 1} },
		new int[][] { new int[] {203, 225}, new int[] {101, 119, 3}, new int[] {100, 120, 13}, new int[] {100, 114, 2}, new int[] {100, 80, 17}, new int[] {100, 78, 16}, new int[] {2, 2, 3} },
		new int[][] { new int[] {203, 225}, new int[] {50, 70}, new int[] {101, 125, 8}, new int[] {101, 110, 9} },
		new int[][] { new int[] {203, 225}, new int[] {50, 109}, new int[] {103, 65548}, new int[] {3, 0, 15}, new int[] {2, 1, 16} },
		new int[][] { new int[] {203, 225}, new int[] {50, 123}, new int[] {101, 75, 12}, new int[] {100, 109, 11} },
		new int[][] { new int[] {203, 225}, new int[] {50, 100}, new int[] {104, 6}, new int[] {3, 3, 18} },
		new int[][] { new int[] {203, 225}, new int[] {50, 43}, new int[] {104, 7}, new int[] {3, 0, 4} },
		new int[][] { new int[] {203, 225}, new int[] {50, 100}, new int[] {103, 77}, new int[] {3, 0, 19}, new int[] {2, 1, 5} },
		new int[][] { new int[] {203, 225}, new int[] {50, 109}, new int[] {103, 76}, new int[] {3, 0, 20}, new int[] {2, 1, 5} },
		new int[][] { new int[] {203, 225}, new int[] {50, 37}, new int[] {103, 120}, new int[] {3, 0, 13}, new int[] {2, 1, 4} },
		new int[][] { new int[] {203, 225}, new int[] {103, 120}, new int[] {3, 0, 13}, new int[] {2, 1, 5} },
		new int[][] { new int[] {203, 225}, new int[] {50, 118}, new int[] {103, 79}, new int[] {3, 0, 2}, new int[] {2, 1, 5} },
		new int[][] { new int[] {203, 225}, new int[] {50, 118}, new int[] {103, 72}, new int[] {3, 0, 30}, new int[] {2, 1, 5} },
		new int[][] { new int[] {203, 225}, new int[] {50, 78}, new int[] {103, 72}, new int[] {3, 0, 4}, new int[] {2, 1, 5} },
		new int[][] { new int[] {203, 225}, new int[] {50, 80}, new int[] {100, 90, 18}, new int[] {100, 88, 19}, new int[] {100, 65571, 20}, new int[] {100, 91, 21}, new int[] {100, 89, 22}, new int[] {100, 92, 23}, new int[] {100, 93, 24}, new int[] {100, 95, 25}, new int[] {100, 65573, 26}, new int[] {100, 94, 27} },
		new int[][] { new int[] {203, -1}, new int[] {50, 90}, new int[] {103, 96}, new int[] {103, 108} },
		new int[][] { new int[] {203, -1}, new int[] {50, 88}, new int[] {104, 5} },
		new int[][] { new int[] {203, -1}, new int[] {50, 65571}, new int[] {103, 65575} },
		new int[][] { new int[] {203, -1}, new int[] {50, 91}, new int[] {103, 97} },
		new int[][] { new int[] {203, -1}, new int[] {50, 89}, new int[] {103, 0}, new int[] {103, 2}, new int[] {103, 7}, new int[] {103, 8}, new int[] {103, 3} },
		new int[][] { new int[] {203, -1}, new int[] {50, 92}, new int[] {103, 16}, new int[] {103, 17}, new int[] {103, 4}, new int[] {103, 5} },
		new int[][] { new int[] {203, -1}, new int[] {50, 93}, new int[] {103, 98} },
		new int[][] { new int[] {203, -1}, new int[] {50, 95}, new int[] {103, 99} },
		new int[][] { new int[] {203, -1}, new int[] {50, 65573}, new int[] {103, 65576} },
		new int[][] { new int[] {203, -1}, new int[] {50, 94}, new int[] {103, 10}, new int[] {103, 11} },
		new int[][] { new int[] {110, 0, 28, 220, 29, 221}, new int[] {109, 0, 222, 65549}, new int[] {2, 0, 28} },
		new int[][] { new int[] {110, 1, 28, 220, 29, 221}, new int[] {109, 1, 223, 65560}, new int[] {2, 0, 28} },
		new int[][] { new int[] {203, 225}, new int[] {50, 36}, new int[] {101, 46, 27}, new int[] {100, 120, 13}, new int[] {100, 78, 15} },
		new int[][] { new int[] {203, 225}, new int[] {50, 27}, new int[] {101, 65614, 23}, new int[] {101, 54, 23}, new int[] {101, 55, 23}, new int[] {101, 56, 23}, new int[] {101, 57, 23}, new int[] {101, 58, 23}, new int[] {101, 59, 23}, new int[] {101, 60, 23}, new int[] {101, 61, 23}, new int[] {101, 62, 23}, new int[] {101, 53, 23}, new int[] {101, 54, 23}, new int[] {101, 55, 23}, new int[] {101, 56, 23}, new int[] {101, 57, 23}, new int[] {101, 58, 23} },
		new int[][] { new int[] {203, -1}, new int[] {101, 121, 29}, new int[] {101, 28, 29}, new int[] {101, 68, 29}, new int[] {101, 102, 29} }
	};

	/**
	 * True while the stack is shown; switched by activate and deactivate, and cleared by pop when
	 * the stack empties.
	 */
	private static boolean active;
	private static Vector stack;
	/**
	 * Id of the definition behind the top screen, set by push and refreshed by pop.
	 */
	private static int currentId;

	/**
	 * activate does nothing until this has created the stack.
	 */
	public static final void initStack()
	{
		stack = new Vector();
	}

	public static final void push(int defId)
	{
		// definitionFor may rewrite definition 1 in the shared table before Level.create receives
		// it.
		int[][] commands = definitionFor(defId);
		currentId = defId;
		stack.addElement(Level.create(commands, defId));
	}

	public static final int getCurrentId()
	{
		return currentId;
	}

	public static final void pop()
	{
		// An empty stack makes removeElementAt throw. After removal the new top sits at index size
		// - 1, so its id becomes currentId.
		int size = stack.size() - 1;
		stack.removeElementAt(size);
		if (stack.size() > 0)
		{
			currentId = ((Level)stack.elementAt(size - 1)).id;
		}
		if (stack.size() == 0)
		{
			active = false;
		}
	}

	public static final void restart()
	{
		if (stack != null && stack.size() > 0)
		{
			int size = stack.size() - 1;
			// Rebuilds the top screen from its definition while keeping its state: the state is
			// read before removal, the same id is pushed again, and the state is copied onto the
			// new Level. Relies on currentId naming the top screen.
			int state = ((Level)stack.lastElement()).state;
			stack.removeElementAt(size);
			ScreenStack.push(currentId);
			((Level)stack.lastElement()).state = state;
		}
	}

	/**
	 * paint, update and dispatchKey act only on the top screen; Vector.lastElement throws on an
	 * empty stack.
	 */
	public static final void paint(Graphics g)
	{
		((Level)stack.lastElement()).paint(g);
	}

	public static final void update()
	{
		((Level)stack.lastElement()).update();
	}

	public static final void dispatchKey()
	{
		((Level)stack.lastElement()).select();
	}

	public static final void checkInput()
	{
		// Input is ignored while the top screen reports busy. ANY triggers update before SELECT
		// triggers select, so both can run in one call.
		if (((Level)stack.lastElement()).isBusy())
		{
			return;
		}
		if (Input.isPressed(Input.ANY))
		{
			update();
		}
		if (Input.isPressed(Input.SELECT))
		{
			ScreenStack.dispatchKey();
		}
	}

	public static final void navigate(int destId)
	{
		// Ids with no case here do nothing.
		switch (destId)
		{
		// Falls through into case 1 after requesting a reset, sharing its music stop, mode 1,
		// hiding and setNext(13).
		case 12:
			HG.pendingReset = true;
		case 1:
			HG.stopMusic();
			GameWorld.mode = 1;
			deactivate();
			HG.setNext(13);
		break;

		case 7:
			HG.clearFlags();
			pop();
		break;

		case 19:
			// Needs at least two screens, since both are popped before definition 8 is pushed and
			// shown.
			Engine.reload();
			pop();
			pop();
			push(8);
			activate();
		break;

		case 5:
			// pop clears active only when the stack empties, so restart rebuilds the newly exposed
			// screen only when one remains and the stack was active.
			pop();
			if (ScreenStack.isActive())
			{
				restart();
			}
		break;

		case 26:
			// The player is killed and the stack is reset to the single definition 28 screen.
			GameWorld.player.kill();
			HG.setNext(7);
			clearStack();
			push(28);
			activate();
		break;

		case 6:
			HG.resetKeys();
			// With flag 0 set, music follows the player: track 0 with no player, 6 if dead, 1
			// otherwise.
			if (HG.isSet(0))
			{
				if (GameWorld.player == null)
				{
					HG.playMusic(0);
				}
				else if (GameWorld.player.dead)
				{
					HG.playMusic(6);
				}
				else
				{
					HG.playMusic(1);
				}
			}
			else
			{
				HG.stopMusic();
			}
			pop();
		break;

		case 8:
			// When neither flag is set, flag 0 is set to 1 before the music check.
			if (!HG.isSet(1) && !HG.isSet(0))
			{
				HG.setFlag(0, 1);
			}
			HG.resetKeys();
			if (HG.isSet(0) || HG.isSet(1))
			{
				HG.stopMusic();
				HG.playMusic(0);
			}
			clearStack();
			deactivate();
			HG.setNext(6);
		break;

		case 2:
			clearStack();
			deactivate();
			HG.setNext(8);
		break;

		// Both stop the music. Case 24 leaves the switch from inside the if, so only case 30
		// reaches the code below.
		case 30:
		case 24:
			HG.stopMusic();
			if (destId == 24)
			{
				Engine.setLevel(0);
				GameWorld.clearWorld();
				Engine.resetTimers();
				HG.setNext(7);
				clearStack();
				ScreenStack.push(0);
				ScreenStack.activate();
				if (HG.isSet(0) || HG.isSet(1))
				{
					HG.playMusic(0);
				}
				break;
			}
			GameWorld.clearWorld();
			if (GameWorld.mode == 1)
			{
				// The death count and score are updated before player is set to null, since the
				// increment reads player.
				GameWorld.player.deaths++;
				Engine.addScore(2);
			}
			GameWorld.player = null;
			GameWorld.target = null;
			clearStack();
			ScreenStack.push(0);
			ScreenStack.activate();
			HG.setNext(7);
			HG.paused = false;
			if (HG.isSet(0))
			{
				HG.playMusic(0);
			}
		break;

		case 29:
			// Top state minus one picks one of four unlock masks; other values keep the current
			// mask. A locked engine then clears the mask and sets lives to 10.
			int level = ((Level)stack.lastElement()).state - 1;
			switch (level)
			{
			case 0:
				GameWorld.unlockMask = 95272076L;
			break;

			case 1:
				GameWorld.unlockMask = 1505278856L;
			break;

			case 2:
				GameWorld.unlockMask = 6023822347658L;
			break;

			case 3:
				GameWorld.unlockMask = 23569401725L;
			break;
			}
			if (Engine.isLocked())
			{
				GameWorld.unlockMask = 0L;
				GameWorld.lives = 10;
			}
			// Without a target this becomes case 5; with one, every level except 2 pops and hides
			// the stack, while level 2 leaves it as it is.
			if (GameWorld.target == null)
			{
				ScreenStack.navigate(5);
			}
			else if (level != 2)
			{
				ScreenStack.pop();
				ScreenStack.deactivate();
				HG.markDirty();
			}
		break;

		case 13:
			// Zeroes hp, empties and hides the stack, then moves on with setNext(14).
			GameWorld.player.hp = 0;
			clearStack();
			deactivate();
			HG.setNext(14);
		break;

		case 14:
			// Unlike case 1 this sets mode 2 and nextLevel 16, and requests a reset only when flag
			// 2 is set; the stop-music, hide and setNext(13) steps match.
			HG.nextLevel = 16;
			if (HG.hasFlag(2))
			{
				HG.pendingReset = true;
			}
			HG.stopMusic();
			GameWorld.mode = 2;
			deactivate();
			HG.setNext(13);
		break;

		// Sets nextLevel and then takes the shared path of case 1.
		case 15:
			HG.nextLevel = 0;
			navigate(1);
		break;

		case 16:
			HG.nextLevel = 1;
			navigate(1);
		break;

		case 18:
			ScreenStack.push(10);
		break;

		case 20:
			Engine.resetTimers();
			push(6);
		break;

		case 21:
			clearStack();
			push(0);
			push(1);
		break;

		// Example: a top state of 5 gives nextLevel 3.
		case 23:
			HG.nextLevel = ((Level)stack.lastElement()).state - 2;
			navigate(1);
		break;

		case 4:
			HG.stopMusic();
			GameWorld.clearWorld();
			if (GameWorld.mode == 2)
			{
				// In mode 2 the player is healed to maxHp and committed before the player
				// reference is cleared.
				GameWorld.player.hp = GameWorld.player.maxHp;
				Engine.commit();
			}
			GameWorld.player = null;
			GameWorld.target = null;
			clearStack();
			ScreenStack.push(0);
			ScreenStack.activate();
			HG.setNext(7);
			HG.paused = false;
			if (HG.isSet(0))
			{
				HG.playMusic(0);
			}
		break;

		case 27:
			Flow.advance();
		break;

		case 11:
			// Flag 2 chooses between definitions 7 and 6.
			if (HG.hasFlag(2))
			{
				ScreenStack.push(7);
			}
			else
			{
				ScreenStack.push(6);
			}
		break;

		case 3:
			HG.markDirty();
		break;

		case 10:
			HG.stopMusic();
		break;

		case 9:
			clearStack();
			deactivate();
			// Clears flags 0 and 1 after emptying and hiding the stack, then moves on with
			// setNext(6).
			HG.setFlag(0, 0);
			HG.setFlag(1, 0);
			HG.resetKeys();
			HG.setNext(6);
		break;

		case 28:
			// Last case, so no break is needed.
			ScreenStack.push(30);
		}
	}

	public static final boolean hasHistory()
	{
		// True when a screen lies under the top one.
		return stack.size() > 1;
	}

	public static final void activate()
	{
		if (stack != null)
		{
			active = true;
		}
	}

	public static final boolean isActive()
	{
		return active;
	}

	public static final void deactivate()
	{
		active = false;
	}

	/**
	 * Leaves active unchanged, so callers that empty the stack also deactivate it or push a new
	 * screen.
	 */
	public static final void clearStack()
	{
		stack.removeAllElements();
	}

	private static final int[][] definitionFor(int defId)
	{
		// Only definition 1 is adjusted, and only with sound on: scanning from the end, the last
		// row starting with 202 is changed to 100, e.g. {202, 27, 31} becomes {100, 27, 31}. The
		// change is made in the shared table, so it persists and later calls return the changed
		// rows even with sound off.
		switch (defId)
		{
		case 1:
			if (HG.soundOn)
			{
				int[][] mapped = definitions[defId];
				for (int i = mapped.length; --i >= 0; )
				{
					if (mapped[i][0] == 202)
					{
						mapped[i][0] = 100;
						break;
					}
				}
				return mapped;
			}
		break;
		}
		return definitions[defId];
	}

	/**
	 * Builds text for modes 1, 5, 6 and 7 from localized strings and current values; any other
	 * mode returns null.
	 */
	public static final String describe(int mode)
	{
		String info = null;

		switch (mode)
		{
		case 7:
			StringBuffer results = new StringBuffer();
			// Two lines: string 101 with the player's level, then string 103 with the coins.
			results.append(Strings.get(101)).append(" ").append(GameWorld.player.level);
			results.append("\n");
			results.append(Strings.get(103)).append(" ").append(GameWorld.player.coins);
			info = results.toString();
		break;

		case 1:
			String teamName = Strings.get(153);
			String header = "";
			String symbol = "© ";
			char[] buf = new String("22-10-2009").toCharArray();
			if (teamName.length() > 0)
			{
				header = new StringBuffer().append(symbol).append("20").append(buf[8]).append(buf[9]).append(",\n").append(teamName).append("\n").toString();
			}
			// The version comes from the MIDlet-Version application property.
			info = new StringBuffer().append(header).append(Strings.get(25)).append("\n").append(HG.midlet.getAppProperty("MIDlet-Version")).append("\n\n").append(symbol).append(Strings.get(29)).toString();
		break;

		case 5:
			// Sections are separated by blank lines and built in one buffer that is converted to a
			// String once at the end.
			StringBuffer lines = new StringBuffer();
			lines.append(Strings.get(105)).append(": \n\n");
			lines.append(Strings.get(55)).append(", ").append(Strings.get(61)).append(" / ").append(Strings.get(52)).append(", ").append(Strings.get(49)).append(":\n").append(Strings.get(85)).append("\n\n");
			lines.append(Strings.get(57)).append(", ").append(Strings.get(59)).append(" / ").append(Strings.get(50)).append(", ").append(Strings.get(51)).append(":\n").append(Strings.get(15)).append("\n\n");
			lines.append(Strings.get(54)).append(":\n").append(Strings.get(1)).append("\n\n");
			lines.append(Strings.get(56)).append(":\n").append(Strings.get(9)).append("\n\n");
			lines.append(Strings.get(65)).append(":\n").append(Strings.get(24)).append("\n\n");
			lines.append(Strings.get(60)).append(", ").append(Strings.get(62)).append(":\n").append(Strings.get(65561)).append("\n\n");
			lines.append(Strings.get(81)).append(":\n\n");
			lines.append(Strings.get(58)).append(" / ").append(Strings.get(48)).append(":\n").append(Strings.get(87)).append("\n\n");
			lines.append(Strings.get(64)).append(", ").append(Strings.get(63)).append(":\n").append(Strings.get(23)).append("\n\n");
			lines.append(Strings.get(106)).append(":\n\n");
			lines.append(Strings.get(55)).append(", ").append(Strings.get(61)).append(" / ").append(Strings.get(52)).append(", ").append(Strings.get(49)).append(":\n").append(Strings.get(121)).append("\n\n");
			lines.append(Strings.get(58)).append(", ").append(Strings.get(48)).append(", ").append(Strings.get(65)).append(":\n").append(Strings.get(74)).append("\n\n");
			lines.append(Strings.get(66)).append(": ").append(Strings.get(78)).append(", ").append(Strings.get(71)).append(", ").append(Strings.get(73)).append("\n\n");
			lines.append(Strings.get(57)).append(", ").append(Strings.get(59)).append(" / ").append(Strings.get(50)).append(", ").append(Strings.get(51)).append(":\n").append(Strings.get(86)).append("\n\n\n");
			lines.append(Strings.get(149)).append(":\n").append(Strings.get(53));
			info = lines.toString();
		break;

		case 6:
			StringBuffer stats = new StringBuffer();
			// Engine's best and total values follow strings 101 and 103, each under its own
			// heading.
			stats.append(Strings.get(27)).append("\n").append(Strings.get(101)).append(" ").append(Engine.best);
			stats.append("\n\n");
			stats.append(Strings.get(28)).append("\n").append(Strings.get(103)).append(" ").append(Engine.total);
			info = stats.toString();
		break;
		}
		return info;
	}
}
