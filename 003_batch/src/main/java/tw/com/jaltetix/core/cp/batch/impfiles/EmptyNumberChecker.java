/*
 * Reports a field as empty only when it is null, whatever its type.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

class EmptyNumberChecker implements MondatoryEmptyCheck{

    public boolean isEmpty(Object field)
    {
        if(field == null)
            return true;
        return false;
    }

}
