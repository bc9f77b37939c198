package unnamed;

/**
 * Sound ids with a checked mark. The scene adds the sounds it knows and unchecks those the
 * current event may play; GameCanvas loads the unchecked ones and lets the others go.
 */
public final class Checklist {
   private int[] ids = new int[0];
   private boolean[] checked = new boolean[0];

   public final void addItem(int id) {
      int n = this.ids.length;
      int[] newIds = new int[n + 1];
      boolean[] newChecked = new boolean[n + 1];
      System.arraycopy(this.ids, 0, newIds, 0, n);
      System.arraycopy(this.checked, 0, newChecked, 0, n);
      newIds[n] = id;
      newChecked[n] = true;
      this.ids = newIds;
      this.checked = newChecked;
   }

   public final void setChecked(int id, boolean on) {
      for(int i = 0; i < this.ids.length; ++i) {
         if(this.ids[i] == id) {
            this.checked[i] = on;
         }
      }
   }

   public final int size() {
      return this.ids.length;
   }

   public final int idAt(int index) {
      return this.ids[index];
   }

   public final boolean isChecked(int index) {
      return this.checked[index];
   }
}
