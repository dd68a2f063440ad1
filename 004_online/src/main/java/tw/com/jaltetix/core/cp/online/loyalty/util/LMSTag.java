package tw.com.jaltetix.core.cp.online.loyalty.util;

/**
 * Tag numbers of the LMS message fields.
 */
public class LMSTag {

	/**
	 * The FF group runs from 0xFF21 to 0xFF6E. The values are ints because 0xFF21 (65313) exceeds
	 * Short.MAX_VALUE; read into a short it would be -223, and it matches again only after masking
	 * with 0xFFFF.
	 */
	public static final int LMSProcessingCode 			= 0xFF21;
	public static final int BatchNumber 				= 0xFF22;

	public static final int IssuerNumber 				= 0xFF23;
	public static final int StoreCounterArea 			= 0xFF24;

	public static final int LMSCardNumber 				= 0xFF25;
	public static final int LMSCardExpirationDate 		= 0xFF26;

	public static final int ICCATC 						= 0xFF27;
	public static final int ICCTP 						= 0xFF28;

	public static final int TerminalTransactionDateTime = 0xFF29;
	public static final int HostTransactionDateTime 	= 0xFF2A;
	public static final int LoyaltyTransactionAmount 	= 0xFF2B;
	public static final int LMSResponseCode 			= 0xFF2C;
	public static final int SAMArea 					= 0xFF2D;

	public static final int CurrencyCode 				= 0xFF2E;
	public static final int LMSInvoiceNumber 			= 0xFF2F;
	
	/**
	 * The sequence jumps from 0xFF2F to 0xFF31, so no tag here uses 0xFF30.
	 */
	public static final int ReloadRedeemProgramID 		= 0xFF31;
	public static final int CampaignID 					= 0xFF32;
	public static final int CampaignPrintOutMessage 	= 0xFF33;
	public static final int OriginalDataArea 			= 0xFF34;
	public static final int AdviceFlag 					= 0xFF35;
	public static final int ChipPointsTransactionArea 	= 0xFF36;
	public static final int ChipCouponTransactionArea 	= 0xFF37;
	public static final int ChipPointsBalanceArea 		= 0xFF38;
	public static final int ChipCouponBalanceArea 		= 0xFF39;

	public static final int ChipPointsResponseArea 		= 0xFF3A;
	public static final int ChipCouponResponseArea 		= 0xFF3B;

	public static final int HostPointsTransactionArea 	= 0xFF3C;
	public static final int HostCouponTransactionArea 	= 0xFF3D;
	public static final int HostPointsBalanceArea 		= 0xFF3E;
	public static final int HostCouponBalanceArea 		= 0xFF3F;

	/**
	 * Follows 0xFF3F directly with 0xFF41, leaving 0xFF40 unassigned; later gaps include 0xFF4D,
	 * 0xFF50 and 0xFF54.
	 */
	public static final int HostPointsResponseArea 		= 0xFF41;
	public static final int HostCouponResponseArea 		= 0xFF42;
	public static final int PaperCouponResponseArea 	= 0xFF43;
	public static final int LmsAuthResp 				= 0xFF44;
	public static final int AccessMode 					= 0xFF45;
	public static final int SAMProof 					= 0xFF46;
	public static final int SAMRN 						= 0xFF47;
	public static final int SAMCertificateRN 			= 0xFF48;
	public static final int ProductArea 				= 0xFF49;
	public static final int HostVersionNum 				= 0xFF4A;
	public static final int HostBonusInquiry 			= 0xFF4B;
	
	public static final int TransactionStatus 					= 0xFF4C;
	
	public static final int SaleRefundResponseArea 					= 0xFF4E;
	public static final int CreditTransactionAmount 				= 0xFF4F;
	public static final int PointsCommandArea 				= 0xFF51;
	
	public static final int EarningAmount 					= 0xFF52;
	public static final int  BillType = 0xFF53;
	public static final int	  UpdateCardStatusCommand = 0xFF55;
	public static final int	SAMExternalAuthenticationCommand = 0xFF56;

	public static final int	AccuPointRate = 0xFF57;
	public static final int	  SaleCardAmt  = 0xFF58;
	/**
	 * Jumps from 0xFF58 to 0xFF5C, and the next tag, BatchDate, jumps again to 0xFF61.
	 */
	public static final int  EDCResponseCode = 0xFF5C;
	public static final int BatchDate = 0xFF61;
	public static final int SettleDateTime = 0xFF62;
	public static final int SettlementBatchTotalsInformation = 0xFF63;
	public static final int UploadDownloadController = 0xFF64;
	public static final int CardUID = 0xFF65;
	/**
	 * 0xFF66 is skipped between CardUID and PayAccount.
	 */
	public static final int PayAccount = 0xFF67;
	public static final int LMSMerchantID = 0xFF68;
	public static final int LMSBalanceUpdateFlag     = 0xFF69;

	public static final int LMSCardEncryptionFlag    = 0xFF6A;
	public static final int OfflineCampaignCouponAwardArea = 0xFF6B;
	public static final int OfflineCampaignPointsAwardArea = 0xFF6C;
	public static final int  OfflineOriginalLMSInvoice       =  0xFF6D;
	public static final int TransactionType           	= 0xFF6E;
	
	/**
	 * The DF group sits apart from the FF tags; after 0xDF59 the next hex value would be 0xDF5A,
	 * so 0xDF60 is seven steps later, not one.
	 */
	public static final int KEY_DATA                    = 0xDF59;
	public static final int DWK_DATA                    = 0xDF60;
	
	
	/**
	 * Continues the DF group from 0xDF65 to 0xDF6E without gaps.
	 */
	public static final int BlackListDownloadData         = 0xDF65;
	public static final int TerminalParameterData         = 0xDF66;
	public static final int DiscountCardData              = 0xDF67;
	public static final int DiscountLevel                 = 0xDF68;
	public static final int MultiHostCouponAreaRedeem     = 0xDF69;
	public static final int PosReferenceNo                = 0xDF6A;
	public static final int BusinessDate                  = 0xDF6B;
	public static final int MultiHostCouponAreaReload     = 0xDF6C;
	/**
	 * Easy to confuse with HostPointsBalanceArea (0xFF3E): the names differ by one letter, but the
	 * tags differ.
	 */
	public static final int HostPointBalanceArea          = 0xDF6D;
	public static final int MultipleProductArea   		 = 0xDF6E;
	
}
