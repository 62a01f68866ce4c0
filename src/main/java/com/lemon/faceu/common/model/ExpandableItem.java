/*
 * Contract for fold-list rows: a count, the sub items, and whether the row is selected.
 */
package com.lemon.faceu.common.model;

import java.util.List;

/**
 * A row of a fold list that may open to show sub items. A leaf has no sub items.
 */
public interface ExpandableItem<T> {

    int getItemCount();

    List<T> getSubItems();

    boolean isSelected();
}
