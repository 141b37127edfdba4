/*
 * Passes a video conference log and its idFilaPacientes straight to
 * VCHISuite.LogCore.logVideoConferencia.
 */
package com.galviren.library.log;

import com.galviren.library.business.VCHISuite;

public class LogSalesForce {

    public static void logVideoConferencia(String idFilaPacientes, String Log) {
        VCHISuite.LogCore.logVideoConferencia(idFilaPacientes, Log);
    }


}
