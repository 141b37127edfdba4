/*
 * Builds the standard list of vital-sign measures and decides whether an exam's measures warrant a
 * warning. The public checks find each type with getMeasureType and pass it to isMeasureWarning,
 * which applies per-type rules to the measure's limits and data. isAgeWarning supplies the
 * skin-age rule, and getAge turns a birth date string into whole years.
 */
package com.beldero.beldero1.utils;

import com.galviren.library.domain.VitalsExamResult;
import com.galviren.library.domain.VitalsMeasure;
import com.galviren.library.domain.VitalsMeasureType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VitalsMeasuresUtil {
    public static List<VitalsMeasure> createBasicMeasures(float bpSystolic, float bpDiastolic, float heartPulse, float respiracion, float trabajoCardiaco, float variabilidad, float stressLevel, int ageSkin){
        // Always eight measures in a fixed order, with each type's four numbers passed straight to
        // the VitalsMeasure constructor. EDAD_PIEL starts with zeros; isOtherMeasuresWarning later
        // sets its max limit.
        List<VitalsMeasure> measures = new ArrayList<>();
        measures.add(new VitalsMeasure(VitalsMeasureType.PRESION_SISTOLICA, 80, 180, 90, 130, bpSystolic));
        measures.add(new VitalsMeasure(VitalsMeasureType.PRESION_DIASTOLICA, 50,120, 60, 80, bpDiastolic));
        measures.add(new VitalsMeasure(VitalsMeasureType.FRECUENCIA_CARDIACA, 50,120, 60, 100, heartPulse));
        measures.add(new VitalsMeasure(VitalsMeasureType.RESPIRACION, 10,30, 12, 25, respiracion));
        measures.add(new VitalsMeasure(VitalsMeasureType.CARGA_TRABAJO_CARDIACO, 2,6, 3.9f, 3.9f, trabajoCardiaco));
        measures.add(new VitalsMeasure(VitalsMeasureType.VARIABILIDAD_FRECUENCIA_CARDIACA, 0,100, 10, 30, variabilidad));
        measures.add(new VitalsMeasure(VitalsMeasureType.INDICE_STRESS_MENTAL, 0,6, 1, 5, stressLevel));
        measures.add(new VitalsMeasure(VitalsMeasureType.EDAD_PIEL, 0,0, 0, 0, ageSkin));
        return measures;
    }
    public static VitalsMeasure getMeasureType(VitalsExamResult exam, VitalsMeasureType type){
        // Returns the first measure of that type, or null if there is none. The callers
        // dereference the result, so a missing type throws NullPointerException.
        return exam.getMeasures().stream().filter(measure -> measure.getType() == type).findFirst().orElse(null);
    }

    public static Boolean isPresionWarning(VitalsExamResult exam){
        // A null exam counts as no warning; a systolic warning returns before diastolic is
        // checked.
        if(exam == null) return false;

        boolean warningS = isMeasureWarning(getMeasureType(exam, VitalsMeasureType.PRESION_SISTOLICA));
        if(warningS) return true;

        return isMeasureWarning(getMeasureType(exam, VitalsMeasureType.PRESION_DIASTOLICA));
    }
    public static Boolean isOtherMeasuresWarning(VitalsExamResult exam){
        if(exam == null) return false;

        boolean warningS = isMeasureWarning(getMeasureType(exam, VitalsMeasureType.FRECUENCIA_CARDIACA));
        if(warningS) return true;

        warningS = isMeasureWarning(getMeasureType(exam, VitalsMeasureType.RESPIRACION));
        if(warningS) return true;

        VitalsMeasure vm = getMeasureType(exam, VitalsMeasureType.EDAD_PIEL);
        // The skin-age max limit is overwritten with the exam's localAge before testing, and this
        // change stays on the exam's measure.
        vm.setMaxLimit(exam.getValidacionesVitals().localAge);
        warningS = isMeasureWarning(vm);
        if(warningS) return true;


        warningS = isMeasureWarning(getMeasureType(exam, VitalsMeasureType.INDICE_STRESS_MENTAL));
        return warningS;
    }

    private static Boolean isMeasureWarning(VitalsMeasure measure){
        // Negative data never warns. Data above max warns for every type except variability and
        // skin age. Variability instead warns below its max, and neither it nor cardiac load
        // reaches the min check. For example, stress with max 5 and data 5 is not above max, but
        // it warns through the >= 5 rule.
        float data = measure.getData();
        if(data < 0) return false;
        if(data > measure.getMaxLimit() && measure.getType() != VitalsMeasureType.VARIABILIDAD_FRECUENCIA_CARDIACA && measure.getType() != VitalsMeasureType.EDAD_PIEL) return true;
        if(data < measure.getMaxLimit() && measure.getType() == VitalsMeasureType.VARIABILIDAD_FRECUENCIA_CARDIACA) return true;

        if(measure.getType() == VitalsMeasureType.CARGA_TRABAJO_CARDIACO || measure.getType() == VitalsMeasureType.VARIABILIDAD_FRECUENCIA_CARDIACA)
            return false;

        if (measure.getType() == VitalsMeasureType.EDAD_PIEL && isAgeWarning((int) measure.getMaxLimit(),data)) return true;
        if (measure.getType() == VitalsMeasureType.INDICE_STRESS_MENTAL && measure.getData() >= 5) return true;

        // The remaining types warn below min; for example, min 60 with data 55 warns.
        return data < measure.getMinLimit();
    }

    public static Boolean isVitalsCompatible(){ return true; }

    public static Boolean isValidDataMeasures(VitalsExamResult resultExam){
        // Returns false only when all eight measures are negative. One non-negative value, such as
        // pulse 72 with the rest at -1, makes the data valid.
        if(
                getMeasureType(resultExam, VitalsMeasureType.PRESION_SISTOLICA).getData() < 0
                    &&
                        getMeasureType(resultExam, VitalsMeasureType.PRESION_DIASTOLICA).getData() < 0
                    &&
                        getMeasureType(resultExam, VitalsMeasureType.FRECUENCIA_CARDIACA).getData() < 0
                    &&
                        getMeasureType(resultExam, VitalsMeasureType.RESPIRACION).getData() < 0
                    &&
                        getMeasureType(resultExam, VitalsMeasureType.CARGA_TRABAJO_CARDIACO).getData() < 0
                    &&
                        getMeasureType(resultExam, VitalsMeasureType.VARIABILIDAD_FRECUENCIA_CARDIACA).getData() < 0
                    &&
                        getMeasureType(resultExam, VitalsMeasureType.INDICE_STRESS_MENTAL).getData() < 0
                    &&
                        getMeasureType(resultExam, VitalsMeasureType.EDAD_PIEL).getData() < 0
        )
            return false;
        return true;
    }

    public static int getAge(String fechaNacimiento) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nacimiento = new Date();
        // If parsing fails, nacimiento keeps the current time and the age comes out as 0.
        try { nacimiento = sd.parse(fechaNacimiento); } catch (ParseException e) { }
        // Milliseconds become whole days by long division, then days are divided by 365 with int
        // division, which ignores leap days; 10,000 days gives 27.
        return (int) Math.floor((new Date().getTime() - nacimiento.getTime()) / (1000L * 60 * 60 * 24))/365;
    }

    public static boolean isAgeWarning(int age, float ageData){
        // The skin age must be strictly more than five over: with age 40, 45 does not warn but
        // 45.5 does.
        return ageData - age > 5;
    }
}
