/*
 * Converts a material's quantity from one measurement unit to another, using a
 * numerator/denominator conversion record from base data. The result is rounded to the target
 * unit's precision and rounding mode. Both getDesQtyConv overloads follow the same path. They
 * return zero on missing input or a zero quantity. They return the quantity unchanged when the
 * units match. Otherwise they look up the conversion and divide, taking the scale from
 * getPrecision and the mode from getPrecisionType. getUnitRateConv returns only the rate, at a
 * fixed scale of 10, and falls back to zero whenever no usable rate exists.
 */
package kd.occ.ocolmm.business.unit;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 单据数量与单位基本处理 类
 * 单位转换
 * 单位转换率
 * 单位精度与进位方式
 */
public class BillQtyAndUnitHelper {
    
    private final static BigDecimal ZERO = BigDecimal.ZERO;
    private final static BigDecimal ONE = BigDecimal.ONE;
    private final static String UNIT_PRECISION = "precision";
    private final static String UNIT_PRECISIONTYPE = "precisionaccount";
    private final static String CONV_NUMERATOR = "numerator";
    private final static String CONV_DENOMINATOR = "denominator";
    
    /**
     * 计算目标数量
     * 根据单位转换率换算 目标单位数量
     */
    public static BigDecimal getDesQtyConv(Long materialId, Long srcUnit, BigDecimal srcQty, DynamicObject desUnit) {
        BigDecimal desQty = ZERO;
        // Any null argument or a zero source quantity returns zero without a base data lookup.
        if (null != materialId && null != srcUnit && null != desUnit && null != srcQty && srcQty.compareTo(ZERO) != 0) {
            Long desUnitID = (Long) desUnit.getPkValue();
            // When units match, srcQty is returned as is, not rounded to the target unit's
            // precision.
            if (srcUnit.equals(desUnitID)) {
                desQty = srcQty;
            } else {
                DynamicObject muConv = BaseDataServiceHelper.getMUConv(materialId, srcUnit, desUnitID);
                if (null != muConv) {
                    int numerator = muConv.getInt(CONV_NUMERATOR);
                    int denominator = muConv.getInt(CONV_DENOMINATOR);
                    // A missing conversion record or a zero denominator leaves the result at zero
                    // instead of throwing.
                    if (denominator != 0) {
                        // Multiplying before dividing avoids losing digits; e.g. srcQty 3,
                        // numerator 12, denominator 1, target precision 2 gives 36.00.
                        desQty = srcQty.multiply(new BigDecimal(numerator)).divide(new BigDecimal(denominator),
                                getPrecision(desUnit), getPrecisionType(desUnit));
                    }
                }
            }
        }
        return desQty;
    }
    
    /**
     * 计算目标数量
     * 根据单位转换率换算 目标单位数量
     */
    public static BigDecimal getDesQtyConv(Long materialId, DynamicObject srcUnit, BigDecimal srcQty, DynamicObject desUnit) {
        BigDecimal desQty = ZERO;
        if (null != materialId && null != srcUnit && null != desUnit && null != srcQty && srcQty.compareTo(ZERO) != 0) {
            // The primary keys are compared with equals, so both units must carry keys of the same
            // type for the shortcut to apply.
            if (srcUnit.getPkValue().equals(desUnit.getPkValue())) {
                desQty = srcQty;
            } else {
                DynamicObject muConv = BaseDataServiceHelper.getMUConv(materialId, (Long) srcUnit.getPkValue(),
                        (Long) desUnit.getPkValue());
                if (null != muConv) {
                    int numerator = muConv.getInt(CONV_NUMERATOR);
                    int denominator = muConv.getInt(CONV_DENOMINATOR);
                    if (denominator != 0) {
                        desQty = srcQty.multiply(new BigDecimal(numerator)).divide(new BigDecimal(denominator),
                                getPrecision(desUnit), getPrecisionType(desUnit));
                    }
                }
            }
        }
        return desQty;
    }
    
    /**
     * 获取  BigDecimal unitRate
     * 单位转换率
     */
    public static BigDecimal getUnitRateConv(Long materialId, Long srcUnitId, Long desUnitId) {
        // 单位转换率
        BigDecimal unitRate = null;
        
        if (null != materialId && null != srcUnitId && null != desUnitId) {
            if (srcUnitId.equals(desUnitId)) {
                //单位相同，转换率为1
                unitRate = ONE;
            } else {
                //通过基础资料获取转换率
                DynamicObject muConv = BaseDataServiceHelper.getMUConv(materialId, srcUnitId, desUnitId);
                // With no record or a zero denominator, unitRate stays null and becomes zero
                // below.
                if (muConv != null && muConv.getInt(CONV_DENOMINATOR) != 0) {
                    // The rate is fixed at scale 10 regardless of unit precision; e.g. numerator
                    // 1, denominator 3 gives 0.3333333333.
                    unitRate = new BigDecimal(muConv.getInt(CONV_NUMERATOR))
                            .divide(new BigDecimal(muConv.getInt(CONV_DENOMINATOR)), 10, BigDecimal.ROUND_HALF_UP);
                }
            }
        } else {
            unitRate = ZERO;
        }
        if (null == unitRate) {
            unitRate = ZERO;
        }
        return unitRate;
    }
    
    /**
     * 获取 精度
     */
    public static int getPrecision(DynamicObject unit) {
        // Without a unit the scale defaults to 10, matching the rate scale used in
        // getUnitRateConv.
        int precision = 10;
        if (null != unit) {
            precision = unit.getInt(UNIT_PRECISION);
        }
        return precision;
    }
    
    /**
     * 获取 精度的 进位方式
     */
    public static int getPrecisionType(DynamicObject unit) {
        int precisionType = BigDecimal.ROUND_HALF_UP;
        // A blank rounding setting keeps HALF_UP; codes 1, 2 and 3 map to HALF_UP, DOWN and UP,
        // and any other number also stays HALF_UP.
        if (null != unit && StringUtils.isNotBlank(unit.get(UNIT_PRECISIONTYPE))) {
            int precisionAccount = unit.getInt(UNIT_PRECISIONTYPE);
            switch (precisionAccount) {
                case 1: precisionType = BigDecimal.ROUND_HALF_UP; break;
                case 2: precisionType = BigDecimal.ROUND_DOWN; break;
                case 3: precisionType = BigDecimal.ROUND_UP; break;
            }
        }
        return precisionType;
    }
}
