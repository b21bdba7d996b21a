/*
 * Keeps MapUnits in an ObjectList with no two entries equal by MapUnit.equals, that is by slot and
 * kind, and counts the units added. Lookups walk the list from the front.
 */
package unnamed;

import java.util.Vector;

public final class UnitList {
   private ObjectList list = new ObjectList();
   private int count = 0;

   public final ObjectList getList() {
      return this.list;
   }

   public final Vector toVector() {
      // count is used only as the initial capacity, and null values are skipped.
      Vector vector = new Vector(this.count);

      for(ListNode node = this.list.first(); node != null; node = this.list.next(node)) {
         if (node.getValue() != null) {
            vector.addElement(node.getValue());
         }
      }

      return vector;
   }

   /**
    * Matches by slot alone, so units of another kind with that slot also match; the first one in
    * list order is returned.
    */
   public final MapUnit findById(int id) {
      for(ListNode node = this.list.first(); node != null; node = this.list.next(node)) {
         MapUnit u;
         if ((u = (MapUnit)node.getValue()) != null && u.slot == id) {
            return u;
         }
      }

      return null;
   }

   /**
    * Calls u.equals, so u must not be null.
    */
   public final boolean contains(MapUnit u) {
      for(ListNode node = this.list.first(); node != null; node = this.list.next(node)) {
         if (u.equals(node.getValue())) {
            return true;
         }
      }

      return false;
   }

   public final boolean hasId(int id) {
      for(ListNode node = this.list.first(); node != null; node = this.list.next(node)) {
         MapUnit u;
         if ((u = (MapUnit)node.getValue()) != null && u.slot == id) {
            return true;
         }
      }

      return false;
   }

   public final void add(MapUnit u) {
      // Adding checks for an equal entry first, so each add walks the whole list.
      if (!this.contains(u)) {
         this.list.append(u);
         ++this.count;
      }

   }

   /**
    * Unlinks only the first equal entry and decrements count only when one is found.
    */
   public final void remove(MapUnit u) {
      for(ListNode node = this.list.first(); node != null; node = this.list.next(node)) {
         if (u.equals(node.getValue())) {
            this.list.unlink(node);
            --this.count;
            break;
         }
      }

   }

   public final void clear() {
      this.list.clear();
      this.count = 0;
   }
}
