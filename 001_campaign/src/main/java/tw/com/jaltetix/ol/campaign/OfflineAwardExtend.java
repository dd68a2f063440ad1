package tw.com.jaltetix.ol.campaign;

/**
 * The offline award engine as the callers create it; project specific rules go here by
 * overriding OfflineAward. None is overridden.
 */
public class OfflineAwardExtend extends OfflineAward
{
}
