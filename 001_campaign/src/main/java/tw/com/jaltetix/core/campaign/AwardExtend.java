package tw.com.jaltetix.core.campaign;

/**
 * The award engine as the callers create it. Project specific rules go here by overriding the
 * customized* hooks of Award; none is overridden, so Award's own rules apply.
 */
public class AwardExtend extends Award
{
}
