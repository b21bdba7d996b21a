/*
 * Callback that returns the label text for the element at an index of a source.
 */
package unnamed;

/**
 * 为对象生成标签文本
 */
public interface ItemLabeler {
    String label(Object source, int index);
}
