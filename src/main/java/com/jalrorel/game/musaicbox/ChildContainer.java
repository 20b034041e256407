/*
 * Keeps an ordered list of Item widgets inside the inherited viewGroup: adding an Item puts its
 * view in the group and sets its owner, and reading a child maps a view back to its Item through
 * the view's tag. Indexes are positions in the group and are range-checked.
 */
package com.jalrorel.game.musaicbox;

import java.util.Objects;

public final class ChildContainer extends Displayable
{

	public ChildContainer(String debugName)
	{
		this(debugName, ((Item[])null));
	}

	public ChildContainer(String debugName, Item children[])
	{
		setLabel(debugName);
		if (children != null)
			for (int i = 0; i < children.length; i++)
				addChild(children[i]);

	}

	private int getChildCount()
	{
		return viewGroup.getChildCount();
	}

	private void insertChild(int at, Item widget)
	{
		if (widget == null)
			throw new NullPointerException();
		// at may equal the count, which appends; a widget already present throws
		// IllegalStateException.
		if (at < 0 || at > getChildCount())
			throw new IndexOutOfBoundsException();
		if (containsChild(widget))
		{
			throw new IllegalStateException();
		} else
		{
			widget.owner = this;
			viewGroup.addView(widget.view, at);
			return;
		}
	}

	private boolean containsChild(Item widget)
	{
		int n = getChildCount();
		for (int i = 0; i < n; i++)
			if (viewGroup.getChildAt(i).getTag() == widget)
				return true;

		return false;
	}

	public final int addChild(Item widget)
	{
		insertChild(getChildCount(), widget);
		return getChildCount() - 1;
	}

	protected final int addLoadedChild(Item child, byte packedData[], String separator, Object delimiters)
	{
		TextLabel tokenizer = new TextLabel(separator);
		try
		{
			// Decodes packedData, stores the result in values at the index parsed from the child's
			// label, and adds a text row of label, decoded value and the number parsed from
			// separator; any exception, such as a non-numeric label, falls back to adding the
			// child and a row showing values[0].
			addLabelChild(child.getLabel() + (values[Integer.parseInt(child.getLabel())] = new DataDecoder(Objects.requireNonNull((DecoderContext) delimiters), tokenizer, packedData, separator).decode())
					+ Integer.parseInt(separator));
			values[2] = child.getLabel();
		}
		catch (Exception e)
		{
			addChild(child);
			addLabelChild("" + values[0]);
		}
		return getChildCount();
	}
	
	public final int addLabelChild(String text)
	{
		if (text == null)
			throw new NullPointerException();
		else
			return addChild(new StringItem(null, text));
	}

	public final void removeChild(int at)
	{
		if (at < 0 || at >= getChildCount())
			throw new IndexOutOfBoundsException();
		Item widget = getChild(at);
		// The owner is cleared only while it still points at this container.
		if (widget.owner == this)
			widget.owner = null;
		viewGroup.removeView(widget.view);
	}

	public final void setListener(CommandListener cl)
	{
		commandListener = cl;
	}

	public final Item getChild(int at)
	{
		if (at < 0 || at >= getChildCount())
			throw new IndexOutOfBoundsException();
		else
			return (Item)viewGroup.getChildAt(at).getTag();
	}
}
