/*
 * Casts the field to String and leaves the emptiness test to StringUtil.isEmpty; a non-String
 * throws ClassCastException.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import tw.com.jaltetix.util.string.StringUtil;

class EmptyStringChecker implements MondatoryEmptyCheck {

    public boolean isEmpty(Object field)
    {
        return StringUtil.isEmpty((String) field);
    }

}
