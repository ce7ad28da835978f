/*
 * Text layout and drawing on a CustomFont. Font_SplitString wraps a string into lines by measured
 * character width. The render methods turn the HCENTER, RIGHT, VCENTER and BOTTOM anchors into a
 * top-left position before drawing, optionally with a one-pixel outline. The vector renderers
 * shift the starting y for the whole block and then draw each line with the same flags.
 * Font_Sprintf fills %1..%n placeholders.
 */
package util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextUtil {

	public static int Font_GetStringWidth(CustomFont font, String _str) {
		return font.stringWidth(_str);
	}

	/**
	 * The loop runs to i == strlen with a virtual '\n', so the last line is always emitted:
	 * "ab\ncd" gives "ab","cd", and "" gives one empty line. Width cuts use >=. With width 3 and
	 * characters of width 1, "abc" gives "ab","c".
	 */
	public static Vector Font_SplitString(String _in, CustomFont font, int _width) {
		if (null == font)
			return null;

		Vector out = new Vector();
		int begin = 0, end = 0;
		int linewidth = 0;

		final int strlen = _in.length();

		int i = 0;
		while (i <= strlen) {
			boolean cut = false;
			char ch = '\n';

			if (i < strlen) {
				ch = _in.charAt(i);
			}

			if (ch == '\n') {
				cut = true;
			} else if (linewidth > 0 && (linewidth + font.getCharacterWidth(ch)) >= _width) {
				cut = true;
			} else {
				linewidth += font.getCharacterWidth(ch);
			}

			// On a width cut i is not advanced, so the overflowing character begins the next line.
			// A line always takes its first character, even one wider than _width.
			if (cut) {
				end = i;

				// Only a newline is consumed, and it appears in neither line.
				if (ch == '\n') {
					i++;
				}

				out.addElement(_in.substring(begin, end));

				begin = i;
				linewidth = 0;
			} else {
				i++;
			}
		}

		return out;
	}

	/**
	 * HCENTER subtracts half the text width and VCENTER half the font height; any other anchors
	 * leave x or y unchanged.
	 */
	final static public void Font_RenderString(Graphics _Graphics,
			String _String, CustomFont _font, int _x, int _y, int _Flags,
			int _TextColor) {
		if (_font == null)
			return;

		final int TextWidth = _font.stringWidth(_String);
		final int TextHeight = _font.getFontHeight();

		if ((_Flags & Graphics.HCENTER) != 0)
			_x -= TextWidth >> 1;
		if ((_Flags & Graphics.RIGHT) != 0)
			_x -= TextWidth;
		if ((_Flags & Graphics.VCENTER) != 0)
			_y -= TextHeight >> 1;
		if ((_Flags & Graphics.BOTTOM) != 0)
			_y -= TextHeight;

		_font.setFont(_Graphics);
		_Graphics.setColor(_TextColor);
		// TOP | LEFT, because the caller's anchor was already applied to _x and _y.
		_Graphics.drawString(_String, _x, _y, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Four copies are drawn in the outline color, one pixel left, right, up and down, and then the
	 * text is drawn over them.
	 */
	final static public void Font_RenderString(Graphics _Graphics,
			String _String, CustomFont _font, int _x, int _y, int _Flags,
			int _TextColor, int _OutlineColor) {
		if (_font == null)
			return;
 
		final int TextWidth = _font.stringWidth(_String);
		final int TextHeight = _font.getFontHeight();

		if ((_Flags & Graphics.HCENTER) != 0)
			_x -= TextWidth >> 1;
		if ((_Flags & Graphics.RIGHT) != 0)
			_x -= TextWidth;
		if ((_Flags & Graphics.VCENTER) != 0)
			_y -= TextHeight >> 1;
		if ((_Flags & Graphics.BOTTOM) != 0)
			_y -= TextHeight;

		_font.setFont(_Graphics);
		_Graphics.setColor(_OutlineColor);
		_Graphics.drawString(_String, _x - 1, _y, Graphics.TOP | Graphics.LEFT);
		_Graphics.drawString(_String, _x + 1, _y, Graphics.TOP | Graphics.LEFT);
		_Graphics.drawString(_String, _x, _y - 1, Graphics.TOP | Graphics.LEFT);
		_Graphics.drawString(_String, _x, _y + 1, Graphics.TOP | Graphics.LEFT);

		_Graphics.setColor(_TextColor);
		_Graphics.drawString(_String, _x, _y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Replaces the first occurrence of %k with _Values[k-1], or "null" when that value is null.
	 * Running from the highest k down means %10 is replaced before %1 could match its prefix. For
	 * example, "%1 of %2" with {"3","5"} gives "3 of 5".
	 */
	static final String Font_Sprintf(String _FmtString, Object[] _Values) {
		String Result = _FmtString;

		if (null == _Values)
			return Result;

		for (int i = _Values.length - 1; i >= 0; --i)
		{
			String Tmp = "%" + (i + 1);
			int Idx = Result.indexOf(Tmp);

			if (Idx >= 0) {
				Tmp = Result.substring(Idx + Tmp.length());

				final String Value = (null == _Values[i]) ? ("null")
						: (_Values[i].toString());

				Result = Result.substring(0, Idx) + Value + Tmp;
			}
		}

		return Result;
	}

	public final static void Font_RenderStringsVector(Graphics _Graphics,
			Vector _Vector, CustomFont _font, int _x, int _y, int _Flags,
			int _TextColor, int _OutlineColor) {
		if (_font == null)
			return;

		// For VCENTER the start moves up half the block and down half a line, and each line then
		// centers itself. With 3 lines of height 10, lines sit at y-10, y and y+10. For BOTTOM the
		// start is y-20, so the last line ends at y.
		int TotalTextHeight = _font.getLineHeight() * _Vector.size();

		if ((_Flags & Graphics.VCENTER) != 0) {
			_y -= TotalTextHeight / 2;
			_y += (_font.getLineHeight() / 2);
		}

		if ((_Flags & Graphics.BOTTOM) != 0) {
			_y -= TotalTextHeight;
			_y += (_font.getLineHeight());
		}
		for (int line = 0; line < _Vector.size(); ++line) {
			Font_RenderString(_Graphics, (String) _Vector.elementAt(line),
					_font, _x, (_y + line * (_font.getLineHeight())), _Flags,
					_TextColor, _OutlineColor);
		}
	}
	
	public final static void Font_RenderStringsVectorSingle(Graphics _Graphics,
			Vector _Vector, CustomFont _font, int _x, int _y, int _Flags,
			int _TextColor) {
		if (_font == null)
			return;

		// Uses the same block offsets as Font_RenderStringsVector, but each line is drawn without
		// an outline.
		int TotalTextHeight = _font.getLineHeight() * _Vector.size();

		if ((_Flags & Graphics.VCENTER) != 0) {
			_y -= TotalTextHeight / 2;
			_y += (_font.getLineHeight() / 2);
		}

		if ((_Flags & Graphics.BOTTOM) != 0) {
			_y -= TotalTextHeight;
			_y += (_font.getLineHeight() );
		}
		for (int line = 0; line < _Vector.size(); ++line) {
			Font_RenderString(_Graphics, (String) _Vector.elementAt(line),
					_font, _x, (_y + line * (_font.getLineHeight())), _Flags,
					_TextColor);
		}
	}
		
}
