package com.galviren.utilities;

import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.LoginInfo;

/**
 * How early a patient may join a scheduled appointment.
 */
public class MinutosAntelacionEntradaCitaTimeConverter {

    /**
     * The appointment specialty's MinutosAntelacionEntradaCita in milliseconds, the unit callers
     * compare it with; 0 when the login has no such specialty.
     */
    public static Long getMinutosAntelacionEntradaCita(CitaProgramada cita, LoginInfo loginInfo) {
        Especialidad especialidad = loginInfo.getCurrentSpecialty(cita.Especialidad);
        return especialidad == null ? 0L : especialidad.MinutosAntelacionEntradaCita * 60000L;
    }
}
