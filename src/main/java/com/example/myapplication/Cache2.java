/*
 * Keeps device readings and settings in public static fields that the whole app shares. These are
 * identification and version numbers, two flags, six-slot string arrays, two lookup maps, and
 * strings for running currents, protection parameters and fault currents. Every accessor is a
 * single read or assignment with no validation, copying or synchronisation. Arrays, lists and maps
 * returned by getters are therefore the live shared objects. clear_cache resets only the running,
 * protection and fault values.
 */
package com.example.myapplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cache2 {
    /**
     * Numeric fields start at 0 until a setter assigns them. No separate marker says whether a
     * value has been set.
     */
    public static int product_series_specification_number;
    public static long identification_of_product;
    public static long date_of_manufacture;
    public static long serial_number;
    public static int attachment_module_identification;
    public static long controller_version;
    public static long hardware_version;
    /**
     * Starts as an empty string rather than null, so callers can treat it as text before any
     * version is set.
     */
    public static String software_version = "";
    public static int knob_quantity;
    public static int rated_current;
    public static int frame;
    /**
     * Both flags start true and change only through their setters or direct writes to the public
     * fields.
     */
    public static boolean remote = true;
    public static boolean virgin = true;
    /**
     * Like most of the identification and version numbers, this is a long. Only the series
     * specification number, attachment module id, knob quantity, rated current, frame and
     * fault_reason are int.
     */
    public static long baud_rate;
    public static long contact_address;
    /**
     * Unlike the fixed arrays below, this is a growable list. setStrings_ir replaces the whole
     * list object rather than its contents.
     */
    public static List<String> strings_ir = new ArrayList<>();
    /**
     * Each array starts with six empty strings. The setters store the caller's array as given, so
     * the six-slot length holds only until a different array is passed in.
     */
    public static String[] strings_tr = {"", "", "", "", "", ""};
    public static String[] strings_isd = {"", "", "", "", "", ""};
    public static String[] strings_tsd = {"", "", "", "", "", ""};
    public static String[] strings_ii = {"", "", "", "", "", ""};
    public static String[] strings_irn = {"", "", "", "", "", ""};
    /**
     * Both maps start empty. Their setters replace the map object, so a reference obtained earlier
     * from a getter keeps pointing at the old map.
     */
    public static Map<String, String> map_dial = new HashMap<>();
    public static Map<String, List<String>> map_pointer = new HashMap<>();

    /**
     * Resets the running currents, protection parameters and fault currents to empty strings, and
     * fault_reason to 0. For example, after setFault_reason(3) and then this call,
     * getFault_reason() returns 0. Identification numbers, versions, flags, string arrays and maps
     * keep their values.
     */
    static public void clear_cache() {
        running_current_ia = "";
        running_current_ib = "";
        running_current_ic = "";
        running_current_in = "";

        protection_parameters_ip = "";
        protection_parameters_ir = "";
        protection_parameters_tr = "";
        protection_parameters_isd = "";
        protection_parameters_tsd = "";
        protection_parameters_ii = "";
        protection_parameters_irn = "";
        protection_parameters_ig = "";

        fault_reason = 0;

        fault_current_ia = "";
        fault_current_ib = "";
        fault_current_ic = "";
        fault_current_in = "";
        fault_current_ground = "";
    }

    static public boolean isRemote() {
        return remote;
    }

    static public boolean isVirgin() {
        return virgin;
    }

    static public int getFault_reason() {
        return fault_reason;
    }

    static public Map<String, List<String>> getMap_pointer() {
        return map_pointer;
    }

    public static Map<String, String> getMap_dial() {
        return map_dial;
    }

    /**
     * Returns the shared array, so writing getStrings_ii()[0] changes the value for every reader.
     * The same holds for the other array getters.
     */
    public static String[] getStrings_ii() {
        return strings_ii;
    }

    public static List<String> getStrings_ir() {
        return strings_ir;
    }

    public static String[] getStrings_irn() {
        return strings_irn;
    }

    public static String[] getStrings_isd() {
        return strings_isd;
    }

    public static String[] getStrings_tr() {
        return strings_tr;
    }

    public static String[] getStrings_tsd() {
        return strings_tsd;
    }

    public static String getProtection_parameters_ip() {
        return protection_parameters_ip;
    }

    public static int getProduct_series_specification_number() {
        return product_series_specification_number;
    }

    public static long getSerial_number() {
        return serial_number;
    }

    public static int getAttachment_module_identification() {
        return attachment_module_identification;
    }


    public static long getBaud_rate() {
        return baud_rate;
    }

    public static long getContact_address() {
        return contact_address;
    }


    public static long getController_version() {
        return controller_version;
    }

    public static long getHardware_version() {
        return hardware_version;
    }

    public static String getSoftware_version() {
        return software_version;
    }

    public static long getDate_of_manufacture() {
        return date_of_manufacture;
    }

    public static long getIdentification_of_product() {
        return identification_of_product;
    }

    public static int getRated_current() {
        return rated_current;
    }

    public static void setProtection_parameters_ip(String protection_parameters_ip) {
        Cache2.protection_parameters_ip = protection_parameters_ip;
    }

    public static void setRemote(boolean remote) {
        Cache2.remote = remote;
    }

    public static void setVirgin(boolean virgin) {
        Cache2.virgin = virgin;
    }

    /**
     * Later getMap_pointer calls return the new map. Code holding the previous map no longer sees
     * updates made through the cache.
     */
    public static void setMap_pointer(Map<String, List<String>> map_pointer) {
        Cache2.map_pointer = map_pointer;
    }

    public static void setFault_reason(int fault_reason) {
        Cache2.fault_reason = fault_reason;
    }

    public static void setStrings_ii(String[] strings_ii) {
        Cache2.strings_ii = strings_ii;
    }

    public static void setStrings_ir(List<String> strings_ir) {
        Cache2.strings_ir = strings_ir;
    }

    public static void setStrings_irn(String[] strings_irn) {
        Cache2.strings_irn = strings_irn;
    }

    public static void setStrings_isd(String[] strings_isd) {
        Cache2.strings_isd = strings_isd;
    }

    public static void setStrings_tr(String[] strings_tr) {
        Cache2.strings_tr = strings_tr;
    }

    public static void setStrings_tsd(String[] strings_tsd) {
        Cache2.strings_tsd = strings_tsd;
    }

    public static void setSerial_number(long serial_number) {
        Cache2.serial_number = serial_number;
    }

    public static void setMap_dial(Map<String, String> map_dial) {
        Cache2.map_dial = map_dial;
    }

    public static void setAttachment_module_identification(int attachment_module_identification) {
        Cache2.attachment_module_identification = attachment_module_identification;
    }


    public static void setBaud_rate(long baud_rate) {
        Cache2.baud_rate = baud_rate;
    }

    public static void setContact_address(long contact_address) {
        Cache2.contact_address = contact_address;
    }

    public static void setController_version(long controller_version) {
        Cache2.controller_version = controller_version;
    }

    public static void setHardware_version(long hardware_version) {
        Cache2.hardware_version = hardware_version;
    }


    public static void setSoftware_version(String software_version) {
        Cache2.software_version = software_version;
    }


    public static void setProduct_series_specification_number(int product_series_specification_number) {
        Cache2.product_series_specification_number = product_series_specification_number;
    }

    /**
     * Two overloads exist. An int argument, such as setIdentification_of_product(7), binds to the
     * int version, which widens it to 7L, so both overloads store the same value. A long argument
     * binds to this one.
     */
    public static void setIdentification_of_product(long identification_of_product) {
        Cache2.identification_of_product = identification_of_product;
    }

    public static void setDate_of_manufacture(long date_of_manufacture) {
        Cache2.date_of_manufacture = date_of_manufacture;
    }

    public static void setIdentification_of_product(int identification_of_product) {
        Cache2.identification_of_product = identification_of_product;
    }

    public static void setRated_current(int rated_current) {
        Cache2.rated_current = rated_current;
    }

    public static int getKnob_quantity() {
        return knob_quantity;
    }

    public static void setKnob_quantity(int knob_quantity) {
        Cache2.knob_quantity = knob_quantity;
    }


    /**
     * frame has no default other than 0 and is stored without any range check.
     */
    public static void setFrame(int frame) {
        Cache2.frame = frame;
    }

    public static int getFrame() {
        return frame;
    }

    //实时参数-动态
    public static String running_current_ia = "";
    public static String running_current_ib = "";
    public static String running_current_ic = "";
    public static String running_current_in = "";

    /**
     * Each running-current setter stores its string as given, and clear_cache sets all four back
     * to empty strings.
     */
    public static void setRunning_current_in(String running_current_in) {
        Cache2.running_current_in = running_current_in;
    }

    public static void setRunning_current_ic(String running_current_ic) {
        Cache2.running_current_ic = running_current_ic;
    }

    public static void setRunning_current_ib(String running_current_ib) {
        Cache2.running_current_ib = running_current_ib;
    }

    public static void setRunning_current_ia(String running_current_ia) {
        Cache2.running_current_ia = running_current_ia;
    }

    /**
     * The protection-parameter setters store strings as given. The ip setter appears earlier in
     * the class, next to its getter.
     */
    public static void setProtection_parameters_ig(String protection_parameters_ig) {
        Cache2.protection_parameters_ig = protection_parameters_ig;
    }

    public static void setProtection_parameters_tsd(String protection_parameters_tsd) {
        Cache2.protection_parameters_tsd = protection_parameters_tsd;
    }

    public static void setProtection_parameters_tr(String protection_parameters_tr) {
        Cache2.protection_parameters_tr = protection_parameters_tr;
    }

    public static void setProtection_parameters_isd(String protection_parameters_isd) {
        Cache2.protection_parameters_isd = protection_parameters_isd;
    }

    public static void setProtection_parameters_irn(String protection_parameters_irn) {
        Cache2.protection_parameters_irn = protection_parameters_irn;
    }

    /**
     * Fault-current setters are interleaved with protection-parameter setters here, and each
     * assigns a single field.
     */
    public static void setFault_current_in(String fault_current_in) {
        Cache2.fault_current_in = fault_current_in;
    }

    public static void setProtection_parameters_ii(String protection_parameters_ii) {
        Cache2.protection_parameters_ii = protection_parameters_ii;
    }

    public static void setFault_current_ic(String fault_current_ic) {
        Cache2.fault_current_ic = fault_current_ic;
    }

    public static void setProtection_parameters_ir(String protection_parameters_ir) {
        Cache2.protection_parameters_ir = protection_parameters_ir;
    }

    public static void setFault_current_ib(String fault_current_ib) {
        Cache2.fault_current_ib = fault_current_ib;
    }

    public static void setFault_current_ground(String fault_current_ground) {
        Cache2.fault_current_ground = fault_current_ground;
    }

    public static void setFault_current_ia(String fault_current_ia) {
        Cache2.fault_current_ia = fault_current_ia;
    }

    /**
     * These getters return "" for any value never set or since cleared by clear_cache. They return
     * null only if a setter stored null.
     */
    public static String getRunning_current_in() {
        return running_current_in;
    }

    public static String getRunning_current_ic() {
        return running_current_ic;
    }

    public static String getRunning_current_ib() {
        return running_current_ib;
    }

    public static String getRunning_current_ia() {
        return running_current_ia;
    }

    public static String getProtection_parameters_ig() {
        return protection_parameters_ig;
    }

    public static String getProtection_parameters_tsd() {
        return protection_parameters_tsd;
    }

    public static String getProtection_parameters_tr() {
        return protection_parameters_tr;
    }

    public static String getProtection_parameters_isd() {
        return protection_parameters_isd;
    }

    public static String getProtection_parameters_irn() {
        return protection_parameters_irn;
    }

    public static String getProtection_parameters_ir() {
        return protection_parameters_ir;
    }

    public static String getFault_current_in() {
        return fault_current_in;
    }

    public static String getProtection_parameters_ii() {
        return protection_parameters_ii;
    }

    public static String getFault_current_ic() {
        return fault_current_ic;
    }

    public static String getFault_current_ib() {
        return fault_current_ib;
    }

    public static String getFault_current_ia() {
        return fault_current_ia;
    }

    public static String getFault_current_ground() {
        return fault_current_ground;
    }

    /**
     * These fields are declared after clear_cache but hold "" from class initialisation, before
     * any method can run.
     */
    public static String protection_parameters_ip = "";
    public static String protection_parameters_ir = "";
    public static String protection_parameters_tr = "";
    public static String protection_parameters_isd = "";
    public static String protection_parameters_tsd = "";
    public static String protection_parameters_ii = "";
    public static String protection_parameters_irn = "";
    public static String protection_parameters_ig = "";
    /**
     * Starts at 0 and returns to 0 on each clear_cache call.
     */
    public static int fault_reason;
    public static String fault_current_ia = "";
    public static String fault_current_ib = "";
    public static String fault_current_ic = "";
    public static String fault_current_in = "";
    /**
     * Cleared by clear_cache together with the four other fault-current strings.
     */
    public static String fault_current_ground = "";

}
