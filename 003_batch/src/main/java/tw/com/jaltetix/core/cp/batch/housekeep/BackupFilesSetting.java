package tw.com.jaltetix.core.cp.batch.housekeep;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

/**
 * Holds one backup-files setting. Every field has a default, so an unset property keeps it: empty
 * name and directory, 30 for both day counts, and the flag off.
 */
public class BackupFilesSetting
{
    private String name = "";
    private String directory = "";
    private int beforeDays = 30;
    private int keepDays = 30;
    private boolean firstDir2NameFlag = false;

    /**
     * @return the beforeDays
     */
    public int getBeforeDays()
    {
        return beforeDays;
    }

    /**
     * @param beforeDays the beforeDays to set
     */
    public void setBeforeDays(int beforeDays)
    {
        this.beforeDays = beforeDays;
    }

    /**
     * @return the directory
     */
    public String getDirectory()
    {
        return directory;
    }

    /**
     * @param directory the directory to set
     */
    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    /**
     * @return the firstDir2NameFlag
     */
    public boolean isFirstDir2NameFlag()
    {
        return firstDir2NameFlag;
    }

    /**
     * @param firstDir2NameFlag the firstDir2NameFlag to set
     */
    public void setFirstDir2NameFlag(boolean firstDir2NameFlag)
    {
        this.firstDir2NameFlag = firstDir2NameFlag;
    }

    /**
     * @return the keepDays
     */
    public int getKeepDays()
    {
        return keepDays;
    }

    /**
     * @param keepDays the keepDays to set
     */
    public void setKeepDays(int keepDays)
    {
        this.keepDays = keepDays;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * <pre>
     *  This method overrides toString in Object. The main purpose
     * is for logging. It uses Apache Commons ReflectionToStringBuilder
     * to output the member names and values.
     * </pre>
     */
    @Override
    public String toString()
    {
        // Reflection reads every field, so a field added later shows up in the log without
        // changing this method.
        return ReflectionToStringBuilder.reflectionToString(this);
    }
}
