/*
 * Starts with no WAP-LINK line in the JAD and checks that the menu then holds no item 14.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LinkUnsetTest {
    @Test
    public void withoutTheLinkPropertyTheMenuHasNoLinkPage() throws Exception {
        Emulator.startWithLink(null);
        assertNull(Game.getProperty("WAP-LINK"));
        assertArrayEquals(new int[] {9, 10, 11, 12, 16, 15}, Game.menuItems);
    }
}
