package unnamed;

import java.lang.ref.Reference;
import java.util.Vector;

/**
 * 值流迭代器。
 * 用于顺序访问混合类型的值（字符串、整数、引用、命名值等）。
 * 类似于 Iterator，但增加了类型识别能力。
 */
public final class ValueStream {
	
	/** 特殊记号值 */
	public final static Object MARKER = new Object();
	
	/** 当前迭代位置 */
	private int position;
	
	/** 当前值对象 */
	private Object current;
	
	/** 值列表 */
	private Vector items = new Vector();

	/**
	 * 添加值到流中。
	 * @param value 要添加的值（可以是 String、Integer、MARKER 等）
	 */
	public final void add(Object value) {
		items.addElement(value);
	}

	/**
	 * 重置迭代位置。
	 */
	public final void reset() {
		// Only the position is reset. The items are kept and can be read again.
		position = 0;
	}

	/**
	 * 读取下一个值的类型。
	 * 返回类型标识符：0=引用, 1=字符串, 2=命名值, 5=整数, 6=记号, 7=没有更多值或未知类型
	 * @return 值的类型
	 */
	public final byte nextType() {
		int result = 7;
		// The position advances even for an unrecognised type, so such a value is skipped. Once
		// the stream is exhausted it keeps returning 7 and leaves current unchanged.
		if (position < items.size()) {
			current = items.elementAt(position);
			position++;
			// MARKER is matched by identity and is checked before the type tests.
			if (current == MARKER) {
				result = 6;
			} else if (current instanceof String) {
				result = 1;
			} else if (current instanceof Integer) {
				result = 5;
			} else if (current instanceof NamedValue) {
				result = 2;
			} else if (current instanceof Reference) {
				result = 0;
			}
		}
		return (byte) result;
	}

	/**
	 * 获取当前值的整数。
	 * @return 当前整数值
	 */
	public final int currentInt() {
		// Valid only after nextType() has returned 5. Any other current value throws
		// ClassCastException.
		return ((Integer) current).intValue();
	}

	/**
	 * 获取当前值的字符串。
	 * 如果当前值是字符串或命名值，则返回字符串；否则返回空字符串。
	 * @return 当前字符串值
	 */
	public final String currentString() {
		if (current instanceof String) {
			return (String) current;
		} else if (current instanceof NamedValue) {
			return ((NamedValue) current).text;
		}
		return "";
	}


}
