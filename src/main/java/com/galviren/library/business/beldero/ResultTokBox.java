/*
 * Holds a session id and three token strings in public fields.
 */
package com.galviren.library.business.beldero;

public class ResultTokBox {
	

    public String SessionId;
    public String TokenP;
    public String TokenM;
    public String TokenS;
}
