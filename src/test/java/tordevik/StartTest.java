package tordevik;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
   @Test
   public void firstStartListsTypesOfBundledTable() {
      TordevikManager manager = Phone.start();
      ProductListMenu menu = Phone.shown(manager, ProductListMenu.class);
      assertEquals(6, menu.size());
      assertEquals("Все продукты", menu.getString(0));
      assertEquals("Фрукты", menu.getString(5));
      assertEquals(19, manager.entries.size());
   }
}
