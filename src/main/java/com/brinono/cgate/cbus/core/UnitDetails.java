package com.brinono.cgate.cbus.core;

import java.lang.reflect.Constructor;

/**
 * One catalog revision of a unit type, flattened for unit creation: type, version range, class,
 * channel counts, spec name, the loaded class and its seven-argument constructor.
 */
public class UnitDetails {
    /** unit type */
    public String a;
    /** lowest firmware version */
    public String b;
    /** highest firmware version */
    public String c;
    /** implementing class name */
    public String d;
    /** input count */
    public int e;
    /** output count */
    public int f;
    /** group count */
    public int g;
    /** unit spec name */
    public String h;
    /** implementing class */
    public Class<?> i;
    /** constructor (CBusNetwork,int,String,String,int,int,int) */
    public Constructor<?> j;
    /** catalog number */
    public String k;
    /** description */
    public String l;
}
