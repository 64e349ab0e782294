/*
 * Holds an order being assembled: site, invoice, rental times, goods ids, address, pricing method,
 * quantity, coupon and payment settings. It is Parcelable, so the whole order, including its
 * nested OrderAddress, can be flattened into an Android Parcel and rebuilt elsewhere.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order and with
 * the same types; the order differs from the declaration order, so a new field must be added at
 * the same position in both. The fields carrying GsonIgnoreAnnotation still go through the parcel.
 */
package com.selvivex.shigongbao.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvivex.library.gson.GsonIgnoreAnnotation;

import java.util.ArrayList;

public class OrderProtocol implements Parcelable {

  /**
   * 工地ID
   */
  public String addressId;

  /**
   * 发票ID
   */
  public String invoiceId = "";

  /**
   * 租凭结束时运行日
   */
  public long rentEndTime;

  /**
   * 使用时间类型
   */
  public int type;

  /**
   * 支付方式
   */
  public int payType = 0;

  /**
   * 租赁时间
   */
  public long rentHours;

  /**
   * 租赁开始时间日
   */
  public long rentStartTime;

  /**
   * 设备id列表(购物车)
   */
  public ArrayList<String> goodsIdList;

  /**
   * 备注
   */
  public String remark;

  /**
   * 地址
   */
  public OrderAddress addOrderAddressReq;

  /**
   * 时间换算类型
   */
  public String valuationMethod;

  /**
   * 费用预估
   */
  @GsonIgnoreAnnotation public AmountProtocol amountProtocol;

  /**
   * Like amountProtocol, this name and topCategoryId are still parcelled, so they survive the trip
   * even though they are annotated.
   */
  @GsonIgnoreAnnotation public String valuationMethodName;

  @GsonIgnoreAnnotation public int topCategoryId;

  /**
   * 数量
   */
  public int quantity;

  /**
   * 优惠券id
   */
  public String couponGainId;

  /**
   * num and price are floats, unlike the double prices in MachineProtocol, so values read from
   * there lose precision when copied here.
   */
  public float num;

  public float price;

  public OrderProtocol() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; swapping any two reads shifts
   * every later field and yields wrong values or a failed read.
   */
  protected OrderProtocol(Parcel in) {
    addressId = in.readString();
    invoiceId = in.readString();
    rentEndTime = in.readLong();
    rentHours = in.readLong();
    rentStartTime = in.readLong();
    // Matches writeStringList, and a null list comes back as null rather than empty.
    goodsIdList = in.createStringArrayList();
    remark = in.readString();
    // The class loader is needed for the parcel to rebuild the nested object; a null written by
    // writeParcelable reads back as null.
    addOrderAddressReq = in.readParcelable(OrderAddress.class.getClassLoader());
    valuationMethod = in.readString();
    amountProtocol = in.readParcelable(AmountProtocol.class.getClassLoader());
    valuationMethodName = in.readString();
    topCategoryId = in.readInt();
    quantity = in.readInt();
    couponGainId = in.readString();
    // type and payType come near the end, after couponGainId, to match the write order rather than
    // the declaration order.
    type = in.readInt();
    payType = in.readInt();
    num = in.readFloat();
    price = in.readFloat();
  }

  /**
   * Android looks up this static CREATOR field by name to rebuild OrderProtocol objects and arrays
   * from a parcel.
   */
  public static final Creator<OrderProtocol> CREATOR = new Creator<OrderProtocol>() {
    @Override public OrderProtocol createFromParcel(Parcel in) {
      return new OrderProtocol(in);
    }

    @Override public OrderProtocol[] newArray(int size) {
      return new OrderProtocol[size];
    }
  };

  /**
   * Returns 0 because no field holds a file descriptor.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order here is the contract the Parcel constructor reads back.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(addressId);
    dest.writeString(invoiceId);
    dest.writeLong(rentEndTime);
    dest.writeLong(rentHours);
    dest.writeLong(rentStartTime);
    dest.writeStringList(goodsIdList);
    dest.writeString(remark);
    dest.writeParcelable(addOrderAddressReq, flags);
    dest.writeString(valuationMethod);
    dest.writeParcelable(amountProtocol, flags);
    dest.writeString(valuationMethodName);
    dest.writeInt(topCategoryId);
    dest.writeInt(quantity);
    dest.writeString(couponGainId);
    dest.writeInt(type);
    dest.writeInt(payType);
    dest.writeFloat(num);
    dest.writeFloat(price);
  }

  /**
   * Delivery address for the order, parcelled on its own so it can be nested through
   * writeParcelable.
   */
  public static class OrderAddress implements Parcelable {

    /**
     * 省
     */
    public String province;

    /**
     * 市
     */
    public String city;

    /**
     * 区
     */
    public String area;

    /**
     * 具体地址
     */
    public String fullAddress;

    /**
     * 经度
     */
    public String longitude;

    /**
     * 纬度
     */
    public String dimension;

    /**
     * 常用地址id
     */
    public String commonAddressId;

    /**
     * 项目名
     */
    public String projectName;

    public OrderAddress() {

    }

    /**
     * Reads the eight strings in the same order writeToParcel writes them.
     */
    protected OrderAddress(Parcel in) {
      province = in.readString();
      city = in.readString();
      area = in.readString();
      fullAddress = in.readString();
      longitude = in.readString();
      dimension = in.readString();
      commonAddressId = in.readString();
      projectName = in.readString();
    }

    /**
     * Required by readParcelable in the outer class to rebuild this address.
     */
    public static final Creator<OrderAddress> CREATOR = new Creator<OrderAddress>() {
      @Override public OrderAddress createFromParcel(Parcel in) {
        return new OrderAddress(in);
      }

      @Override public OrderAddress[] newArray(int size) {
        return new OrderAddress[size];
      }
    };

    @Override public int describeContents() {
      return 0;
    }

    /**
     * Writes only strings, so any field may be null and still round-trip.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(province);
      dest.writeString(city);
      dest.writeString(area);
      dest.writeString(fullAddress);
      dest.writeString(longitude);
      dest.writeString(dimension);
      dest.writeString(commonAddressId);
      dest.writeString(projectName);
    }
  }
}
