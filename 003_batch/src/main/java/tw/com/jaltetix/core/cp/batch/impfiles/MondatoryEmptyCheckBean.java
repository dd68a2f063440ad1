/*
 * Binds a MondatoryEmptyCheck to the value it tests and to the name of the field that value came
 * from. There are no setters, so all three stay fixed after construction.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

class MondatoryEmptyCheckBean {

    private MondatoryEmptyCheck checker;

    private Object checkedObject;

    private String fieldName;

    /**
     * Stores the three arguments exactly as given; none of them is checked for null here.
     */
    public MondatoryEmptyCheckBean(MondatoryEmptyCheck checker,
            Object checkedObject, String fieldName) {
        this.checker = checker;
        this.checkedObject = checkedObject;
        this.fieldName = fieldName;
    }

    /**
     * Returns the checkedObject.
     * @return Object
     */
    public Object getCheckedObject() {
        return checkedObject;
    }

    /**
     * Returns the checker.
     * @return MondatoryEmptyCheck
     */
    public MondatoryEmptyCheck getChecker() {
        return checker;
    }

    /**
     * Returns the fieldName.
     * @return String
     */
    public String getFieldName() {
        return fieldName;
    }

}
