/*
 * Defines a named option group with an id, whose choices come back as a read-only-typed list of
 * PropertyMethodChooseData.
 */
package info.brilezo.extention.model.data;

import java.util.List;

public interface PropertyMethodData {
    String getName();
    long getId();
    List<? extends PropertyMethodChooseData> getChooseList();
}
