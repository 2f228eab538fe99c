/*
 * Frame that paints modules of any kind but 0 as usual. A kind-0 module is drawn through the child
 * frame chosen for its slot, shifted left by that slot's offset and set to its variant. Nothing is
 * drawn for a slot at or past limit, a negative index or an empty child.
 */
import javax.microedition.lcdui.Graphics;

final class GroupRenderer extends Frame {
	int limit;
	int[] indexes;
	Frame[][] children;
	int[] values;
	int[] xOffsets;

	@Override
	public final void paint(Graphics graphics, int module, int x, int y, int flags)
	{
		if (moduleKind(module) != 0)
		{
			super.paint(graphics, module, x, y, flags);
		}
		else
		{
			// Slot entries are drawn through the child frame chosen for that slot
			byte slot = moduleSlots[module];
			if (slot < limit)
			{
				int value = indexes[slot];
				if (value >= 0)
				{
					Frame child = children[slot][value];
					if (child != null)
					{
						x -= xOffsets[slot];
						child.setVariant(values[slot]);
						child.paint(graphics, module, x, y, flags);
					}
				}
			}
		}
	}
}
