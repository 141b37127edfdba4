/*
 * Holds two fixed lookup tables that map integer point indices of a 3D face mesh to dotted string
 * labels, one table per point numbering. Many labels appear in both, so a label links an index in
 * one table to an index in the other: "13.2" is key 62 in FACE_POINT_MAP_SEETA_FACE2 and key 0 in
 * FACE_POINT_MAP_MNNKIT. Keys are sparse, and get returns null for any index without an entry.
 */
package com.beldero.beldero1.vitals;

import java.util.HashMap;

public class FacePointMapUtil {

    /**
     * Mapa de la sequencia de puntos de la malla facial 3D
     */
    public static final HashMap<Integer, String> FACE_POINT_MAP_SEETA_FACE2 =  new HashMap<Integer, String>() {{
        // Double-brace initialization fills an anonymous HashMap subclass when the class loads.
        // final fixes only the reference, so entries can still be changed with put.
        put(0, "3.6");
        put(1, "3.12");
        put(2, "3.8");
        put(3, "3.14");
        put(4, "3.10");
        put(5, "12.10");
        put(6, "12.12");
        put(7, "12.6");
        put(8, "12.8");
        put(9, "3.5");
        put(10, "3.11");
        put(11, "3.7");
        put(12, "3.13");
        put(13, "3.9");
        put(14, "12.9");
        put(15, "12.11");
        put(16, "12.5");
        put(17, "12.7");
        put(18, "4.6");
        put(19, "4.2");
        put(20, "4.4");
        // Keys skip 21, 23, 25, 29, 31 and 33 here, so lookups for those indices return null.
        put(22, "14.4");
        put(24, "14.2");
        put(26, "4.1");
        put(27, "4.5");
        put(28, "4.3");
        put(30, "14.1");
        put(32, "14.3");
        put(34, "9.3");
        put(35, "9.15");
        put(36, "9.6");
        put(37, "9.7");
        put(38, "9.14");
        put(39, "9.13");
        put(40, "9.2");
        put(41, "9.1");
        put(42, "9.4");
        put(43, "9.5");
        // Keys 81 to 84 sit between 43 and 46 in the source, but HashMap iteration ignores
        // insertion order, so only lookup by key matters; 44 and 45 have no entry.
        put(81, "9.12");
        put(82, "12.1");
        put(83, "8.6");
        put(84, "8.5");
        put(46, "8.4");
        put(47, "8.3");
        put(48, "8.1");
        put(49, "2.2");
        put(50, "8.9");
        put(51, "8.10");
        put(52, "2.7");
        put(53, "2.6");
        put(54, "2.3");
        put(55, "8.2");
        put(56, "2.9");
        put(57, "2.8");
        put(58, "8.8");
        put(59, "8.7");
        // Keys 60, 61, 68 and 76 have no entry in this map.
        put(62, "13.2");
        put(63, "13.1");
        put(64, "13.17");
        put(65, "13.4");
        put(66, "13.6");
        put(67, "13.8");
        put(69, "13.10");
        put(70, "13.12");
        put(71, "13.14");
        put(72, "13.16");
        put(73, "13.3");
        put(74, "13.5");
        put(75, "13.7");
        put(77, "13.9");
        put(78, "13.11");
        put(79, "13.13");
        put(80, "13.15");
    }};


    /**
     * Mapa de la sequencia de puntos de la malla facial 3D
     */
    public static final HashMap<Integer, String> FACE_POINT_MAP_MNNKIT =  new HashMap<Integer, String>() {{
        // In this map, keys 0 to 32 carry the "13.x" labels and skip indices such as 2, 4, 6 and
        // 7.
        put(0, "13.2");
        put(1, "13.4");
        put(3, "13.6");
        put(5, "13.8");
        put(8, "13.10");
        put(10, "13.12");
        put(12, "13.14");
        put(14, "13.16");
        put(16, "13.17");
        put(18, "13.15");
        put(20, "13.13");
        put(23, "13.11");
        put(25, "13.9");
        put(27, "13.7");
        put(29, "13.5");
        put(31, "13.3");
        put(32, "13.1");

        put(33, "4.6");
        put(34, "14.4");
        put(35, "4.4");
        put(36, "14.2");
        put(37, "4.2");
        put(38, "4.1");
        put(39, "14.1");
        put(40, "4.3");
        put(41, "14.3");
        put(42, "4.5");
        put(43, "12.1");
        put(45, "9.12");
        put(46, "9.3");
        put(47, "9.2");
        put(48, "9.4");
        put(49, "9.15");
        put(50, "9.5");
        put(51, "9.1");

        put(52, "3.12");
        put(53, "12.10");
        put(54, "12.6");
        put(55, "3.8");
        put(56, "12.8");
        put(57, "12.12");
        put(58, "3.11");
        put(59, "12.9");
        put(60, "12.5");
        put(61, "3.7");
        put(62, "12.7");
        put(63, "12.11");

        // Keys 64 to 71 are absent, so the block jumps from 63 to 72.
        put(72, "3.14");
        put(73, "3.10");
        put(74, "3.6");
        put(75, "3.13");
        put(76, "3.9");
        put(77, "3.5");

        put(78, "9.6");
        put(79, "9.7");
        put(80, "9.14");
        put(81, "9.13");
        put(84, "8.4");
        put(85, "8.6");
        put(86, "8.9");
        put(87, "8.1");
        put(88, "8.10");
        put(89, "8.5");
        put(90, "8.3");
        put(92, "8.7");
        put(93, "8.2");
        put(95, "8.8");

        // The labels "2.5" and "2.4" appear only in this map and have no matching index in
        // FACE_POINT_MAP_SEETA_FACE2.
        put(96, "2.5");
        put(97, "2.7");
        put(98, "2.2");
        put(99, "2.6");
        put(100, "2.4");
        put(101, "2.8");
        put(102, "2.3");
        put(103, "2.9");
    }};


}
