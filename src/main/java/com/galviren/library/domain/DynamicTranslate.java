/*
 * Maps specialty keys to Spanish display names and back. generateEspecialidadTranslate builds the
 * full table of key/value pairs on each call, and getKeyForValue scans that table to turn a
 * displayed name into its key. Instances are plain mutable pairs. Because the table is rebuilt on
 * every call, changes made through the setters on one returned list never reach later lookups.
 */
package com.galviren.library.domain;

import java.util.ArrayList;
import java.util.List;

public class DynamicTranslate {
    /**
     * Identifier without spaces or accents, e.g. "CirugiaGeneral"; this is what getKeyForValue
     * returns.
     */
    private String key;
    /**
     * Display text that getKeyForValue compares using exact, case-sensitive equals.
     */
    private String esValue;

    public DynamicTranslate( String key, String esValue) {
        this.key = key;
        this.esValue = esValue;
    }

    /**
     * Returns a new list on each call, so callers may modify it without affecting other callers.
     */
    public static ArrayList<DynamicTranslate> generateEspecialidadTranslate(){
        ArrayList<DynamicTranslate> dynamicTranslates = new ArrayList<>();
        // Accented letters are written as Unicode escapes, so the compared strings contain the
        // accented characters themselves, not the escape text.
        dynamicTranslates.add(new DynamicTranslate("Psicologia", "Psicolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("Endocrinologia", "Endocrinolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("CirugiaDigestiva", "Cirug\u00eda Digestiva"));
        dynamicTranslates.add(new DynamicTranslate("CirugiaCabezayCuello", "Cirug\u00eda Cabeza y Cuello"));
        dynamicTranslates.add(new DynamicTranslate("Fisiatria", "Fisiatr\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("EnfermeriaCuraciones", "Enfermer\u00eda/Curaciones"));
        dynamicTranslates.add(new DynamicTranslate("Urologia", "Urolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("TraumatologoTobilloyPie", "Traumat\u00f3logo Tobillo y Pie"));
        dynamicTranslates.add(new DynamicTranslate("TraumatologoMano", "Traumat\u00f3logo Mano"));
        dynamicTranslates.add(new DynamicTranslate("TraumatologoColumnaVertebral", "Traumat\u00f3logo Columna Vertebral"));
        dynamicTranslates.add(new DynamicTranslate("TraumatologoHombro", "Traumat\u00f3logo Hombro"));
        dynamicTranslates.add(new DynamicTranslate("TraumatologoRodilla", "Traumat\u00f3logo Rodilla"));
        dynamicTranslates.add(new DynamicTranslate("TraumatologoCadera", "Traumat\u00f3logo Cadera"));
        dynamicTranslates.add(new DynamicTranslate("CirugiadeTorax", "Cirug\u00eda de T\u00f3rax"));
        dynamicTranslates.add(new DynamicTranslate("PediatriaMCH", "Pediatr\u00eda Especializada"));
        dynamicTranslates.add(new DynamicTranslate("CirugiaCardiovascular", "Cirug\u00eda Cardiovascular"));
        dynamicTranslates.add(new DynamicTranslate("CirugiaVascularPeriferica", "Cirug\u00eda Vascular Perif\u00e9rica"));
        dynamicTranslates.add(new DynamicTranslate("Pediatria", "Pediatr\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("Oftalmologia", "Oftalmolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("Otorrinolaringologia", "Otorrinolaringolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("OncologiaOrtopedica", "Oncolog\u00eda Ortop\u00e9dica"));
        dynamicTranslates.add(new DynamicTranslate("CirugiaOncologica", "Cirug\u00eda Oncol\u00f3gica"));
        dynamicTranslates.add(new DynamicTranslate("CirugiaGeneral", "Cirug\u00eda General"));
        dynamicTranslates.add(new DynamicTranslate("TraumatologiaGeneral", "Traumatolog\u00eda General"));
        dynamicTranslates.add(new DynamicTranslate("MedicinaGeneral", "Medicina General"));
        dynamicTranslates.add(new DynamicTranslate("MedicinaGeneraloFamiliar", "Medicina General o Familiar"));
        dynamicTranslates.add(new DynamicTranslate("Neurocirugia", "Neurocirug\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("Neurologia", "Neurolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("MedicinaInterna", "Medicina Interna"));
        dynamicTranslates.add(new DynamicTranslate("Lactancia", "Consultor\u00eda de lactancia"));
        dynamicTranslates.add(new DynamicTranslate("Kinesiologia", "Kinesiolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("Cardiologia", "Cardiolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("Inmunologia", "Inmunolog\u00eda"));
        // Key and value are identical here, as they are for "Dentista" and "Broncopulmonar", so
        // these map to themselves.
        dynamicTranslates.add(new DynamicTranslate("Otro", "Otro"));
        dynamicTranslates.add(new DynamicTranslate("NutriologoDiabetologo", "Nutriologo/Diabet\u00f3logo"));
        dynamicTranslates.add(new DynamicTranslate("Nutricion", "Nutrici\u00f3n"));
        dynamicTranslates.add(new DynamicTranslate("CirugiaInfantil", "Cirug\u00eda Infantil"));
        dynamicTranslates.add(new DynamicTranslate("OrtopediaInfantil", "Ortopedia Infantil"));
        dynamicTranslates.add(new DynamicTranslate("Dermatologia", "Dermatolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("Dentista", "Dentista"));
        dynamicTranslates.add(new DynamicTranslate("OncologiaGinecologica", "Oncolog\u00eda Ginecol\u00f3gica"));
        dynamicTranslates.add(new DynamicTranslate("Gastroenterologia", "Gastroenterolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("Broncopulmonar", "Broncopulmonar"));
        dynamicTranslates.add(new DynamicTranslate("CirugiaBariatrica", "Cirug\u00eda Bari\u00e1trica"));
        dynamicTranslates.add(new DynamicTranslate("Andrologia", "Androlog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("ObstericiayGinecologia", "Obstericia y Ginecolog\u00eda"));
        dynamicTranslates.add(new DynamicTranslate("NeumologiaMCH", "Neumolog\u00eda Pedi\u00e1trica"));
        dynamicTranslates.add(new DynamicTranslate("AlergiaInmunologiaMCH", "Alergia e Inmunolog\u00eda Pedi\u00e1trica"));
        dynamicTranslates.add(new DynamicTranslate("CardiologiaMCH", "Cardiolog\u00eda Pedi\u00e1trica"));
        dynamicTranslates.add(new DynamicTranslate("EndocrinologiaMCH", "Endocrinolog\u00eda Pedi\u00e1trica"));
        dynamicTranslates.add(new DynamicTranslate("ReumatologiaMCH", "Reumatolog\u00eda Pedi\u00e1trica"));
        return dynamicTranslates;
    }

    /**
     * Reverse lookup from display text to key: "Cirugía General" returns "CirugiaGeneral". Text
     * that matches no value, such as a key itself or a name with different accents or case, comes
     * back unchanged. A null value matches nothing, so null is returned.
     */
    public static String getKeyForValue(String value){
        List<DynamicTranslate> listTranslate = generateEspecialidadTranslate();
        for (DynamicTranslate item : listTranslate) {
            if (item.getEsValue().equals(value)) {
                // Later entries are compared with the replaced value, not the original input. In
                // this table no key equals another entry's value, so the result is the same as
                // stopping at the first match.
                value = item.getKey();
            }
        }
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getEsValue() {
        return esValue;
    }

    /**
     * The parameter named style becomes the esValue, and only this instance changes.
     */
    public void setEsValue(String style) {
        this.esValue = style;
    }
}
