package com.selvivex.shigongbao.widget.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvivex.shigongbao.module.order.model.OrderAmountCalResponse;
import com.selvivex.shigongbao.widget.product.capacity.CapacityLeaseView;
import com.selvivex.shigongbao.widget.product.cs_price.CustomerPriceModel;
import com.selvivex.shigongbao.widget.product.cs_price.MechanicalCustomerPriceView;
import com.selvivex.shigongbao.widget.product.machine_team.MachineTeamView;
import com.selvivex.shigongbao.widget.product.month_lease.MonthLeaseView;
import com.selvivex.shigongbao.widget.product.time_lease.TimeLeaseView;
import com.sunyuan.calendarlibrary.model.CalendarDay;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lease form of a machine order: a row of lease types (time, machine team, month, customer price) over the lease
 * view of the chosen type, or only the capacity view for goods valued by capacity. getValue() returns the shown
 * view's entries plus KEY_LEASE_TYPE.
 */
public class MechanicalLeaseView extends LinearLayout {
    public static final String KEY_LEASE_TYPE = "lease_type";
    public static final String KEY_LEASE_START_DATE = "lease_start_date";
    public static final String KEY_LEASE_END_DATE = "lease_end_date";
    public static final String KEY_LEASE_TIME_LENTH = "lease_time_length";
    public static final String KEY_CS_PRICE = "cs_price";

    /** Lease type, sent as the goods "type" of an order (0 hours, 1 machine team shifts, 2 customer price, 3 month). */
    public enum LeaseType {
        TIME_LEASE(0, "按时租赁"), MACHINE_TEAM(1, "机队承包"), CUSTOMER(2, "客户指定单价"), MONTH_LEASE(3, "月租"), CAPACITY(4, "按产能");

        public final int value;
        final String title;

        LeaseType(int value, String title) {
            this.value = value;
            this.title = title;
        }
    }

    /** QUANTITY: the lease types above; CAPACITY: only the capacity view (onlyEnableCapacityLeaseView). */
    public enum MechanicalLeaseType {
        QUANTITY, CAPACITY
    }

    public interface MechanicalLeaseListener {
        void onSelectDateClick();

        void onSelectSingleDateClick();

        void onHelpClick(int type);

        void onOrderDetailClick();

        void onCustomerPriceClick(int price);

        void onLeaseTimeLengthChanged(int type, float value);

        void onOrderTypeChanged();
    }

    private final RadioGroup typeGroup;
    private final TimeLeaseView timeLeaseView;
    private final MachineTeamView machineTeamView;
    private final MonthLeaseView monthLeaseView;
    private final MechanicalCustomerPriceView customerPriceView;
    private final CapacityLeaseView capacityLeaseView;
    private MechanicalLeaseListener listener;
    private LeaseType leaseType = LeaseType.TIME_LEASE;
    private MechanicalLeaseType mechanicalLeaseType = MechanicalLeaseType.QUANTITY;
    private String valuationMethod = "";

    public MechanicalLeaseView(Context context) {
        this(context, null);
    }

    public MechanicalLeaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        typeGroup = new RadioGroup(context);
        typeGroup.setOrientation(HORIZONTAL);
        addView(typeGroup);
        timeLeaseView = new TimeLeaseView(context);
        machineTeamView = new MachineTeamView(context);
        monthLeaseView = new MonthLeaseView(context);
        customerPriceView = new MechanicalCustomerPriceView(context);
        capacityLeaseView = new CapacityLeaseView(context);
        addView(timeLeaseView);
        addView(machineTeamView);
        addView(monthLeaseView);
        addView(customerPriceView);
        addView(capacityLeaseView);
        for (LeaseType type : new LeaseType[]{LeaseType.TIME_LEASE, LeaseType.MACHINE_TEAM, LeaseType.MONTH_LEASE, LeaseType.CUSTOMER}) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(type.title);
            button.setTag(type);
            typeGroup.addView(button);
            if (type == leaseType) {
                button.setChecked(true);
            }
        }
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            leaseType = (LeaseType) group.findViewById(checkedId).getTag();
            showCurrentView();
            if (listener != null) {
                listener.onOrderTypeChanged();
            }
        });
        showCurrentView();

        timeLeaseView.setListener(new TimeLeaseView.TimeLeaseListener() {
            public void onTimeHelperClick() {
                if (listener != null) listener.onHelpClick(LeaseType.TIME_LEASE.value);
            }

            public void onSelectDateClick() {
                if (listener != null) listener.onSelectDateClick();
            }

            public void onOrderDetailClick() {
                if (listener != null) listener.onOrderDetailClick();
            }

            public void onLeaseTimeLengthChange(int value) {
                if (listener != null) listener.onLeaseTimeLengthChanged(LeaseType.TIME_LEASE.value, value);
            }
        });
        machineTeamView.setListener(new MachineTeamView.MachineTeamListener() {
            public void onSelectDateClick() {
                if (listener != null) listener.onSelectDateClick();
            }

            public void onTeamHelperClick() {
                if (listener != null) listener.onHelpClick(LeaseType.MACHINE_TEAM.value);
            }

            public void onOrderDetailClick() {
                if (listener != null) listener.onOrderDetailClick();
            }

            public void onLeaseTimeLengthChange(float value) {
                if (listener != null) listener.onLeaseTimeLengthChanged(LeaseType.MACHINE_TEAM.value, value);
            }
        });
        monthLeaseView.setListener(new MonthLeaseView.MonthLeaseListener() {
            public void onMonthHelperClick() {
                if (listener != null) listener.onHelpClick(LeaseType.MONTH_LEASE.value);
            }

            // A month lease needs only its start day.
            public void onSelectDateClick() {
                if (listener != null) listener.onSelectSingleDateClick();
            }

            public void onOrderDetailClick() {
                if (listener != null) listener.onOrderDetailClick();
            }
        });
        customerPriceView.setListener(minPrice -> {
            if (listener != null) listener.onCustomerPriceClick(minPrice);
        });
        capacityLeaseView.setListener(new CapacityLeaseView.CapacityLeaseListener() {
            public void onSelectDateClick() {
                if (listener != null) listener.onSelectDateClick();
            }

            public void onOrderDetailClick() {
                if (listener != null) listener.onOrderDetailClick();
            }

            public void onCapacityHelperClick() {
                if (listener != null) listener.onHelpClick(LeaseType.CAPACITY.value);
            }

            public void onCapacityChange(float value) {
                if (listener != null) listener.onLeaseTimeLengthChanged(LeaseType.CAPACITY.value, value);
            }
        });
    }

    private BaseLeaseView currentView() {
        if (mechanicalLeaseType == MechanicalLeaseType.CAPACITY) return capacityLeaseView;
        switch (leaseType) {
            case MACHINE_TEAM:
                return machineTeamView;
            case MONTH_LEASE:
                return monthLeaseView;
            case CUSTOMER:
                return customerPriceView;
            default:
                return timeLeaseView;
        }
    }

    private void showCurrentView() {
        BaseLeaseView current = currentView();
        for (BaseLeaseView view : new BaseLeaseView[]{timeLeaseView, machineTeamView, monthLeaseView, customerPriceView, capacityLeaseView}) {
            view.setVisibility(view == current ? VISIBLE : GONE);
        }
    }

    public void setListener(MechanicalLeaseListener listener) {
        this.listener = listener;
    }

    public String getValuationMethod() {
        return valuationMethod;
    }

    public void setValuationMethod(String valuationMethod) {
        this.valuationMethod = valuationMethod;
    }

    public MechanicalLeaseType getMechanicalLeaseType() {
        return mechanicalLeaseType;
    }

    /** Goods valued by capacity: hides the type row and shows only the capacity view, filled with the quantity. */
    public void onlyEnableCapacityLeaseView(Integer quantity) {
        mechanicalLeaseType = MechanicalLeaseType.CAPACITY;
        typeGroup.setVisibility(GONE);
        capacityLeaseView.deviceQuantity(quantity);
        showCurrentView();
    }

    public void formatPriceElement(String priceDesc, String spanPriceDesc, String monthDesc) {
        timeLeaseView.formatPriceElement(priceDesc, spanPriceDesc, monthDesc);
        machineTeamView.formatPriceElement(priceDesc, spanPriceDesc, monthDesc);
        monthLeaseView.formatPriceElement(priceDesc, spanPriceDesc, monthDesc);
        customerPriceView.formatPriceElement(priceDesc, spanPriceDesc, monthDesc);
        capacityLeaseView.formatPriceElement(priceDesc, spanPriceDesc, monthDesc);
    }

    public void setCustomerPriceData(List<CustomerPriceModel> list, String serviceTel) {
        customerPriceView.setData(list);
        customerPriceView.setServiceTel(serviceTel);
    }

    public void setCustomerPriceValue(int price) {
        customerPriceView.setCustomerPrice(price);
    }

    /** A range from the calendar goes to the shown view; a single day counts as a one-day range. */
    public void setSelectDate(CalendarDay first, CalendarDay last) {
        CalendarDay end = last != null ? last : first;
        BaseLeaseView current = currentView();
        if (current == monthLeaseView) {
            monthLeaseView.setSelectDate(first);
            // The month view has no length input: its length is reported once the start day is set, to price the lease.
            Object length = monthLeaseView.getValue().get(KEY_LEASE_TIME_LENTH);
            if (listener != null) listener.onLeaseTimeLengthChanged(LeaseType.MONTH_LEASE.value, Float.parseFloat(String.valueOf(length)));
        } else if (current == machineTeamView) {
            machineTeamView.setSelectDate(first, end);
        } else if (current == capacityLeaseView) {
            capacityLeaseView.setSelectDate(first, end);
        } else if (current == timeLeaseView) {
            timeLeaseView.setSelectDate(first, end);
        }
    }

    /** Paying later is offered for the lease types billed by use (time, machine team, customer price), not for a month lease or capacity. */
    public boolean isSupportLaterPay() {
        return mechanicalLeaseType == MechanicalLeaseType.QUANTITY && leaseType != LeaseType.MONTH_LEASE;
    }

    public Map<String, Object> getValue() {
        Map<String, Object> map = new LinkedHashMap<>(((LeaseViewInterface) currentView()).getValue());
        map.put(KEY_LEASE_TYPE, mechanicalLeaseType == MechanicalLeaseType.CAPACITY ? LeaseType.CAPACITY.value : leaseType.value);
        return map;
    }

    public void resetMoney(OrderAmountCalResponse amount) {
        ((LeaseViewInterface) currentView()).resetMoney(amount);
    }

    public void cleanUi() {
        timeLeaseView.cleanUi();
        machineTeamView.cleanUi();
        monthLeaseView.cleanUi();
        customerPriceView.cleanUi();
        capacityLeaseView.cleanUi();
    }
}
