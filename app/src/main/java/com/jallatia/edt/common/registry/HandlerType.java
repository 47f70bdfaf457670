package com.jallatia.edt.common.registry;

/** This class is provided simply for enumeration purposes. It can be used to register and obtain
 *  different handlers.
 */
public final class HandlerType
{
    /** An internal constant for the unknown handler type.*/
    private final static int UNKNOWN_HANDLER = -1; 
    
	/** An internal constant for the File Storage handler type.*/
	private final static int FILE_STORAGE_HANDLER = 1;
	/** An internal constant for the URL Connection handler type.*/
	private final static int URL_CONNECTION_HANDLER = 2;
	/** An internal constant for the log handler type.*/
	private final static int LOG_HANDLER = 3;
	/** An internal constant for the cryptography handler type.*/
	private final static int CRYPTOGRAPHY_HANDLER = 4;
	/** An internal constant for the public key infrastructure (PKI) handler type.*/
	private final static int PKI_HANDLER = 5;
    /** An internal constant for the ICU handler type.*/
    private final static int ICU_HANDLER = 6;
    /** An internal constant for the ZIP handler type.*/
    private final static int ZIP_HANDLER = 7;
	
    /** An internal string value for the unknown handler type.*/
    private final static String UNKNOWN_HANDLER_LITERAL = "Unknown Handler";
    
    /** An internal string value for the file storage handler type.*/
    private final static String FILE_STORAGE_HANDLER_LITERAL = "File Storage Handler";
    /** An internal string value for the URL Connection handler type.*/
    private final static String URL_CONNECTION_HANDLER_LITERAL = "URL Connection Handler";
    /** An internal string value for the log handler type.*/
    private final static String LOG_HANDLER_LITERAL = "Log Handler";
    /** An internal string value for the cryptography handler type.*/
    private final static String CRYPTOGRAPHY_HANDLER_LITERAL = "Cryptography Handler";
    /** An internal string value for the public key infrastructure (PKI) handler type.*/
	private final static String PKI_LITERAL = "Public Key Cryptography Handler";
    /** An internal string value for the ICU handler type.*/
	private final static String ICU_LITERAL = "Unicode Handler";
    /** An internal string value for the ZIP handler type.*/
	private final static String ZIP_LITERAL = "Zip Archive Handler";

	/**
	 * UNKNOWN uses -1, which isValidType rejects, so it can never be registered or looked up.
	 */
	public final static HandlerType UNKNOWN = new HandlerType(UNKNOWN_HANDLER,  
                                                              UNKNOWN_HANDLER_LITERAL);

    /** Identifies that a handler will handle and provide an abstraction layer for a file storage mechanism.
     */
	public final static HandlerType FILE_STORAGE_FACADE = new HandlerType(FILE_STORAGE_HANDLER,
                                                                          FILE_STORAGE_HANDLER_LITERAL);
													   		
    /** Identifies that a handler will provide URL connection methods.
     */
	public final static HandlerType URL_CONNECTION_FACADE = new HandlerType(URL_CONNECTION_HANDLER,
                                                                            URL_CONNECTION_HANDLER_LITERAL);
													   		
    /** Identifies that a handler will also be a logging facade
     */												   		
	public final static HandlerType LOG_FACADE = new HandlerType(LOG_HANDLER, LOG_HANDLER_LITERAL);

	/** Identifies that a handler will provide cryptography methods.
	 */
	public final static HandlerType CRYPTOGRAPHY_FACADE = new HandlerType(CRYPTOGRAPHY_HANDLER,
                                                                          CRYPTOGRAPHY_HANDLER_LITERAL);

    /** Identifies that a handler will provide PKI services.
     */
    public final static HandlerType PKI_FACADE = new HandlerType(PKI_HANDLER, PKI_LITERAL);
    
    /** Identifies that a handler will provide Java ICU services.
     */
    public final static HandlerType ICU_FACADE = new HandlerType(ICU_HANDLER, ICU_LITERAL);
    
    /** Identifies that a handler will provide Zip services.
     */
    public final static HandlerType ZIP_FACADE = new HandlerType(ZIP_HANDLER, ZIP_LITERAL);
	
    protected int fValue;
    protected String fLiteral;
    
    private HandlerType(int value, String literal)
    {
        fValue = value;
        fLiteral = literal;
    }
    
    /**
     * Accepts only the seven known service values 1 to 7; null and UNKNOWN give false. A new type
     * must be added to this switch, or setHandler will refuse handlers of that type.
     */
    static boolean isValidType(HandlerType type)
    {
        boolean validType = false;
        
        if (type != null) 
        {
            switch (type.fValue) 
            {
                case FILE_STORAGE_HANDLER:
                    validType = true;
                break;
            
                case URL_CONNECTION_HANDLER:
                    validType = true;
                break;
                                    
                case LOG_HANDLER:
                     validType = true;
                break; 
                
                case CRYPTOGRAPHY_HANDLER:
                     validType = true;
                break;                           
                case PKI_HANDLER:
                     validType = true;
                break; 
                
                case ICU_HANDLER:
                     validType = true;
                break;

                case ZIP_HANDLER:
                     validType = true;
                break;
                
                default:
                    validType = false;
            }
        }
        return validType;
    }
    
    /**
     * Equality is by numeric value alone, the key rule for Hashtable lookups.
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof HandlerType))
            return false;
        return ((HandlerType)obj).fValue == fValue;
    }
    
    public String toString()
    {
        return fLiteral;
    }
}
