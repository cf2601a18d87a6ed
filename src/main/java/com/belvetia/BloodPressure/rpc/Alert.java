/*
 * Holds four boolean flags as an Apache Thrift struct and converts them to and from Thrift
 * protocols. Each flag has a public field and a bit in a shared BitSet that records whether it was
 * assigned. The setters, constructors, clear and both read paths keep that bit in step with the
 * value. read and write pick a scheme by the protocol's scheme class: the standard scheme writes
 * every field with its id and type, and the tuple scheme writes a 4-bit mask and then only the
 * flags whose bit is set. Java serialization goes through the same write and read, using a compact
 * protocol.
 */
package com.belvetia.bloodpressure.rpc;

import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class Alert implements TBase<Alert, Alert._Fields>, java.io.Serializable, Cloneable {
  /**
   * Struct descriptor that the standard scheme passes to writeStructBegin.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Alert");

  /**
   * Each descriptor carries the name, wire type BOOL and numeric id. The ids must match _Fields
   * and the case labels in AlertStandardScheme.read, or a written field is skipped when read back.
   */
  private static final TField BLOOD_FIELD_DESC = new TField("blood", TType.BOOL, (short)1);
  private static final TField BLOOD_DISTANCE_FIELD_DESC = new TField("blood_distance", TType.BOOL, (short)2);
  private static final TField REPORT_WEEK_FIELD_DESC = new TField("report_week", TType.BOOL, (short)3);
  private static final TField REPORT_MONTH_FIELD_DESC = new TField("report_month", TType.BOOL, (short)4);

  /**
   * Maps a protocol's scheme class to its factory. read and write index this map with getScheme(),
   * so a protocol reporting any other scheme class gets null from get, and the chained getScheme()
   * call then throws NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new AlertStandardSchemeFactory());
    schemes.put(TupleScheme.class, new AlertTupleSchemeFactory());
  }

  /**
   * Assigning these public fields directly changes the value without touching the isset bit. Use
   * the setters when the bit matters, because compareTo and the tuple scheme both read it.
   */
  public boolean blood;
  public boolean blood_distance;
  public boolean report_week;
  public boolean report_month;

  /**
   * Links each field's Thrift id to its name. The generic accessors getFieldValue, setFieldValue
   * and isSet switch on these constants, and fieldForId resolves ids through them.
   */
  public enum _Fields implements TFieldIdEnum {
    BLOOD((short)1, "blood"),
    BLOOD_DISTANCE((short)2, "blood_distance"),
    REPORT_WEEK((short)3, "report_week"),
    REPORT_MONTH((short)4, "report_month");

    /**
     * Filled once by the static block below from every constant's name. findByName("report_week")
     * returns REPORT_WEEK, and an unknown name returns null.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Ids outside 1–4, such as 0 or 5, return null rather than throwing.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return BLOOD;
        case 2:
          return BLOOD_DISTANCE;
        case 3:
          return REPORT_WEEK;
        case 4:
          return REPORT_MONTH;
        default:
          return null;
      }
    }

    /**
     * An unknown id such as 7 throws IllegalArgumentException with the message "Field 7 doesn't
     * exist!".
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __BLOOD_ISSET_ID = 0;
  /**
   * Each id is a bit index in __isset_bit_vector. The tuple scheme's mask uses the same positions
   * 0–3 for the same fields.
   */
  private static final int __BLOOD_DISTANCE_ISSET_ID = 1;
  private static final int __REPORT_WEEK_ISSET_ID = 2;
  private static final int __REPORT_MONTH_ISSET_ID = 3;
  /**
   * A set bit means the field was assigned. A cleared bit makes the tuple scheme omit that field
   * and makes compareTo sort this struct before one where the field is set.
   */
  private BitSet __isset_bit_vector = new BitSet(4);

  /**
   * Per-field metadata marks all four fields with DEFAULT requirement and BOOL values. It is also
   * registered under Alert.class, so Thrift's metadata lookups can find it by class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.BLOOD, new FieldMetaData("blood", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.BLOOD_DISTANCE, new FieldMetaData("blood_distance", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.REPORT_WEEK, new FieldMetaData("report_week", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.REPORT_MONTH, new FieldMetaData("report_month", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Alert.class, metaDataMap);
  }

  /**
   * All flags start false. No isset bit is set, since the BitSet starts empty.
   */
  public Alert() {
    this.blood = false;

    this.blood_distance = false;

    this.report_week = false;

    this.report_month = false;

  }

  /**
   * Assigns every flag and marks each one set, so a struct built here writes all four values under
   * the tuple scheme.
   */
  public Alert(
    boolean blood,
    boolean blood_distance,
    boolean report_week,
    boolean report_month)
  {
    // this() runs first only for its default false values, which the assignments below replace.
    this();
    this.blood = blood;
    setBloodIsSet(true);
    this.blood_distance = blood_distance;
    setBlood_distanceIsSet(true);
    this.report_week = report_week;
    setReport_weekIsSet(true);
    this.report_month = report_month;
    setReport_monthIsSet(true);
  }

  /**
   * Copies the isset bits by clearing this struct's own BitSet and OR-ing in the other's, so the
   * two structs do not share one BitSet.
   */
  public Alert(Alert other) {
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.blood = other.blood;
    this.blood_distance = other.blood_distance;
    this.report_week = other.report_week;
    this.report_month = other.report_month;
  }

  /**
   * All fields are primitives, so the copy constructor alone yields a fully independent struct.
   */
  public Alert deepCopy() {
    return new Alert(this);
  }

  @Override
  public void clear() {
    __isset_bit_vector.clear();
    this.blood = false;

    this.blood_distance = false;

    this.report_week = false;

    this.report_month = false;

  }

  public boolean isBlood() {
    return this.blood;
  }

  /**
   * Returns this so calls can chain. For example, new Alert().setBlood(true).setReport_week(false)
   * marks two fields as set.
   */
  public Alert setBlood(boolean blood) {
    this.blood = blood;
    setBloodIsSet(true);
    return this;
  }

  /**
   * Clears only the isset bit and leaves the stored value in place, so isBlood() can still return
   * true after unsetting.
   */
  public void unsetBlood() {
    __isset_bit_vector.clear(__BLOOD_ISSET_ID);
  }

  /** Returns true if field blood is set (has been assigned a value) and false otherwise */
  public boolean isSetBlood() {
    return __isset_bit_vector.get(__BLOOD_ISSET_ID);
  }

  /**
   * Changes the bit without touching the value. The read schemes call it right after assigning the
   * field.
   */
  public void setBloodIsSet(boolean value) {
    __isset_bit_vector.set(__BLOOD_ISSET_ID, value);
  }

  public boolean isBlood_distance() {
    return this.blood_distance;
  }

  public Alert setBlood_distance(boolean blood_distance) {
    this.blood_distance = blood_distance;
    setBlood_distanceIsSet(true);
    return this;
  }

  public void unsetBlood_distance() {
    __isset_bit_vector.clear(__BLOOD_DISTANCE_ISSET_ID);
  }

  /** Returns true if field blood_distance is set (has been assigned a value) and false otherwise */
  public boolean isSetBlood_distance() {
    return __isset_bit_vector.get(__BLOOD_DISTANCE_ISSET_ID);
  }

  public void setBlood_distanceIsSet(boolean value) {
    __isset_bit_vector.set(__BLOOD_DISTANCE_ISSET_ID, value);
  }

  public boolean isReport_week() {
    return this.report_week;
  }

  public Alert setReport_week(boolean report_week) {
    this.report_week = report_week;
    setReport_weekIsSet(true);
    return this;
  }

  public void unsetReport_week() {
    __isset_bit_vector.clear(__REPORT_WEEK_ISSET_ID);
  }

  /** Returns true if field report_week is set (has been assigned a value) and false otherwise */
  public boolean isSetReport_week() {
    return __isset_bit_vector.get(__REPORT_WEEK_ISSET_ID);
  }

  public void setReport_weekIsSet(boolean value) {
    __isset_bit_vector.set(__REPORT_WEEK_ISSET_ID, value);
  }

  public boolean isReport_month() {
    return this.report_month;
  }

  public Alert setReport_month(boolean report_month) {
    this.report_month = report_month;
    setReport_monthIsSet(true);
    return this;
  }

  public void unsetReport_month() {
    __isset_bit_vector.clear(__REPORT_MONTH_ISSET_ID);
  }

  /** Returns true if field report_month is set (has been assigned a value) and false otherwise */
  public boolean isSetReport_month() {
    return __isset_bit_vector.get(__REPORT_MONTH_ISSET_ID);
  }

  public void setReport_monthIsSet(boolean value) {
    __isset_bit_vector.set(__REPORT_MONTH_ISSET_ID, value);
  }

  /**
   * Generic setter keyed by field. Null unsets the field, and any non-null value must be a Boolean
   * or the cast throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case BLOOD:
      if (value == null) {
        unsetBlood();
      } else {
        setBlood((Boolean)value);
      }
      break;

    case BLOOD_DISTANCE:
      if (value == null) {
        unsetBlood_distance();
      } else {
        setBlood_distance((Boolean)value);
      }
      break;

    case REPORT_WEEK:
      if (value == null) {
        unsetReport_week();
      } else {
        setReport_week((Boolean)value);
      }
      break;

    case REPORT_MONTH:
      if (value == null) {
        unsetReport_month();
      } else {
        setReport_month((Boolean)value);
      }
      break;

    }
  }

  /**
   * Returns the stored value boxed as a Boolean whatever the isset bit says, so an unset field
   * reads as false after construction.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case BLOOD:
      return Boolean.valueOf(isBlood());

    case BLOOD_DISTANCE:
      return Boolean.valueOf(isBlood_distance());

    case REPORT_WEEK:
      return Boolean.valueOf(isReport_week());

    case REPORT_MONTH:
      return Boolean.valueOf(isReport_month());

    }
    // Not reachable with the four current constants. A constant added to _Fields without a case
    // here would end up at this throw.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Null is rejected with IllegalArgumentException before the switch can dereference it.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case BLOOD:
      return isSetBlood();
    case BLOOD_DISTANCE:
      return isSetBlood_distance();
    case REPORT_WEEK:
      return isSetReport_week();
    case REPORT_MONTH:
      return isSetReport_month();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Alert)
      return this.equals((Alert)that);
    return false;
  }

  /**
   * Every presence flag below is the constant true, so the presence checks cannot fail and
   * equality reduces to comparing the four values. Isset bits are not consulted, so a struct with
   * blood unset and false equals one with blood set to false.
   */
  public boolean equals(Alert that) {
    if (that == null)
      return false;

    boolean this_present_blood = true;
    boolean that_present_blood = true;
    if (this_present_blood || that_present_blood) {
      if (!(this_present_blood && that_present_blood))
        return false;
      if (this.blood != that.blood)
        return false;
    }

    boolean this_present_blood_distance = true;
    boolean that_present_blood_distance = true;
    if (this_present_blood_distance || that_present_blood_distance) {
      if (!(this_present_blood_distance && that_present_blood_distance))
        return false;
      if (this.blood_distance != that.blood_distance)
        return false;
    }

    boolean this_present_report_week = true;
    boolean that_present_report_week = true;
    if (this_present_report_week || that_present_report_week) {
      if (!(this_present_report_week && that_present_report_week))
        return false;
      if (this.report_week != that.report_week)
        return false;
    }

    boolean this_present_report_month = true;
    boolean that_present_report_month = true;
    if (this_present_report_month || that_present_report_month) {
      if (!(this_present_report_month && that_present_report_month))
        return false;
      if (this.report_month != that.report_month)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0. Equal structs therefore always share a hash code, and hash-based
    // collections fall back to equals for every lookup.
    return 0;
  }

  /**
   * Compares field by field in id order. For each field, an unset field sorts before a set one
   * (Boolean false before true), and when both are set the values decide. The first difference
   * returns. For example, if this has blood unset and other has it set, the result is negative and
   * later fields are never examined.
   */
  public int compareTo(Alert other) {
    // Objects of a different runtime class are ordered by class name instead of by fields.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    Alert typedOther = (Alert)other;

    lastComparison = Boolean.valueOf(isSetBlood()).compareTo(typedOther.isSetBlood());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Checks only this side's bit, because the previous step already returned when the two sides
    // differed, so both are set here.
    if (isSetBlood()) {
      lastComparison = TBaseHelper.compareTo(this.blood, typedOther.blood);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBlood_distance()).compareTo(typedOther.isSetBlood_distance());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBlood_distance()) {
      lastComparison = TBaseHelper.compareTo(this.blood_distance, typedOther.blood_distance);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetReport_week()).compareTo(typedOther.isSetReport_week());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetReport_week()) {
      lastComparison = TBaseHelper.compareTo(this.report_week, typedOther.report_week);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetReport_month()).compareTo(typedOther.isSetReport_month());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetReport_month()) {
      lastComparison = TBaseHelper.compareTo(this.report_month, typedOther.report_month);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Delegates to the enum lookup, so unknown ids give null.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * A fresh scheme object comes from the matching factory on each call, then fills this struct
   * from the protocol.
   */
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Prints the raw values of all four flags whether set or not, for example Alert(blood:true,
    // blood_distance:false, report_week:false, report_month:false).
    StringBuilder sb = new StringBuilder("Alert(");
    boolean first = true;

    sb.append("blood:");
    sb.append(this.blood);
    first = false;
    if (!first) sb.append(", ");
    sb.append("blood_distance:");
    sb.append(this.blood_distance);
    first = false;
    if (!first) sb.append(", ");
    sb.append("report_week:");
    sb.append(this.report_week);
    first = false;
    if (!first) sb.append(", ");
    sb.append("report_month:");
    sb.append(this.report_month);
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Has nothing to check because no field is required. The standard scheme still calls it after
   * reading and before writing.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization writes the struct with Thrift's compact protocol over the object stream
   * instead of default field serialization. A TException is rethrown wrapped in an IOException.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Must use the same compact protocol that writeObject wrote with, or the stream will not parse.
   * Failures surface as IOException.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // Java deserialization skips the default constructor, so the isset bits are reset here.
      __isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Each getScheme call builds a new stateless scheme instance.
   */
  private static class AlertStandardSchemeFactory implements SchemeFactory {
    public AlertStandardScheme getScheme() {
      return new AlertStandardScheme();
    }
  }

  private static class AlertStandardScheme extends StandardScheme<Alert> {

    /**
     * Reads fields in any order until a STOP marker. A known id arriving with the wrong wire type,
     * or an unknown id, is skipped with TProtocolUtil.skip, leaving that field's value and isset
     * bit unchanged. For example, field 2 sent as I32 is skipped and blood_distance keeps its
     * prior value.
     */
    public void read(TProtocol iprot, Alert struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // BLOOD
            if (schemeField.type == TType.BOOL) {
              struct.blood = iprot.readBool();
              struct.setBloodIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // BLOOD_DISTANCE
            if (schemeField.type == TType.BOOL) {
              struct.blood_distance = iprot.readBool();
              struct.setBlood_distanceIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // REPORT_WEEK
            if (schemeField.type == TType.BOOL) {
              struct.report_week = iprot.readBool();
              struct.setReport_weekIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // REPORT_MONTH
            if (schemeField.type == TType.BOOL) {
              struct.report_month = iprot.readBool();
              struct.setReport_monthIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      struct.validate();
    }

    /**
     * Writes all four fields with their ids regardless of isset bits, so an unset field goes on
     * the wire as its current value. writeFieldStop emits the STOP marker that ends the reader's
     * loop.
     */
    public void write(TProtocol oprot, Alert struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      oprot.writeFieldBegin(BLOOD_FIELD_DESC);
      oprot.writeBool(struct.blood);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(BLOOD_DISTANCE_FIELD_DESC);
      oprot.writeBool(struct.blood_distance);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(REPORT_WEEK_FIELD_DESC);
      oprot.writeBool(struct.report_week);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(REPORT_MONTH_FIELD_DESC);
      oprot.writeBool(struct.report_month);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class AlertTupleSchemeFactory implements SchemeFactory {
    public AlertTupleScheme getScheme() {
      return new AlertTupleScheme();
    }
  }

  /**
   * The tuple encoding carries no field ids or types, so writer and reader must agree on field
   * order and bit positions.
   */
  private static class AlertTupleScheme extends TupleScheme<Alert> {

    @Override
    public void write(TProtocol prot, Alert struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i is set when the field with id i+1 is set. For example, with only blood and
      // report_month set, bits 0 and 3 are written, followed by two booleans.
      BitSet optionals = new BitSet();
      if (struct.isSetBlood()) {
        optionals.set(0);
      }
      if (struct.isSetBlood_distance()) {
        optionals.set(1);
      }
      if (struct.isSetReport_week()) {
        optionals.set(2);
      }
      if (struct.isSetReport_month()) {
        optionals.set(3);
      }
      // Writes the mask with a width of 4 bits. The reader's readBitSet(4) must use the same width
      // to stay aligned with the booleans that follow.
      oprot.writeBitSet(optionals, 4);
      if (struct.isSetBlood()) {
        oprot.writeBool(struct.blood);
      }
      if (struct.isSetBlood_distance()) {
        oprot.writeBool(struct.blood_distance);
      }
      if (struct.isSetReport_week()) {
        oprot.writeBool(struct.report_week);
      }
      if (struct.isSetReport_month()) {
        oprot.writeBool(struct.report_month);
      }
    }

    @Override
    public void read(TProtocol prot, Alert struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      BitSet incoming = iprot.readBitSet(4);
      if (incoming.get(0)) {
        struct.blood = iprot.readBool();
        struct.setBloodIsSet(true);
      }
      if (incoming.get(1)) {
        struct.blood_distance = iprot.readBool();
        struct.setBlood_distanceIsSet(true);
      }
      if (incoming.get(2)) {
        struct.report_week = iprot.readBool();
        struct.setReport_weekIsSet(true);
      }
      if (incoming.get(3)) {
        struct.report_month = iprot.readBool();
        struct.setReport_monthIsSet(true);
      }
    }
  }

}
