/*
 * Turns each sensor reading, given as JSON, into a running VisionLoad total and a display value,
 * and keeps all state in static fields between calls. For dim readings (Lux_var at most 20), the
 * five inputs are shifted and clamped by the update_ functions and mapped to factors by the
 * parameter_ functions. damping turns each factor into a multiplier, and the product of the
 * multipliers times an elapsed-time term is added to VisionLoad. Brighter readings leave the total
 * unchanged and only rescale it for display. The output JSON reports the current totals.
 */
package com.zenrivo.zenrivo.tools;

import android.content.Context;

import java.util.Calendar;

import org.json.JSONObject;

/**
 *声明硬件返回的数据部分
 */
public class  Algorithm {
    /**
     * Running totals kept across calls; VisionLoad changes only in the indoor branch.
     */
    static double VisionLoad, NeckLoad;
    //以下部分为控制部分的参数Parameter
    //温度对数据的影响
    private static double m_tem = -16 / 1000.0;
    private static double n_tem = -0.5;
    //湿度对数据的影响
    private static double m_hum = 0.0483;
    private static double n_hum = 2;
    //紫外线对数据的影响
    private static double m_UV = 1 / 1000.0;
    private static double n_UV = -0.9;
    //光照对数据的影响
    private static double m_Lux_high = 7.5 / 1000000.0;
    private static double n_Lux_high = -0.975;
    private static double m_Lux_low = 101 / 1000.0;
    private static double n_Lux_low = 11.12;
    //角度对数据的影响
    private static double m_angle = 0.0156;
    private static double n_angle = -1.1333;
    //以下部分为计算部分的参数Parameter
    //展现频率
    private static int default_sample = 100;
    //环境因素
    static double temp_var = 0, humidity_var = 0, UV_var = 0, Lux_var = 0, angle_var = 0;
    static int mode = 0;
    /**
     * Holds the previous reading's time field, which becomes former on the next call; 0 means no
     * reading yet.
     */
    static double current_time=0;
    static int if_begin = 0;
    //展示到app上面的数据部分
    static int disp_VisionLoad = 0, disp_NeckLoad = 0;
    static int indoor = 0;
    static double start_time = 0;
    // 5 个环境因素抵消 burden
    static double [] elements = {1,1,1,1,1};
    // result each time
    static  double condition = 1;
    static  double current = 0, former = 0;

    /**
     * @param input_jsonObject 硬件输入的 5个 参数和 下次 每次输出的3个 date 时间戳
     */
    public static JSONObject input_out(Context context, JSONObject input_jsonObject) {
        // current is the device clock in milliseconds, while former comes from the previous
        // input's time field, so both must use that unit for their difference to be elapsed time.
        current = Calendar.getInstance().getTimeInMillis();
        // 上次的 timestamp; the first reading has none before it, so no time has passed.
        former = current_time == 0 ? current : current_time;
        try {
            temp_var = input_jsonObject.optDouble("temperature",0);
            humidity_var = input_jsonObject.optDouble("humidity",0);
            UV_var = input_jsonObject.optDouble("UV_var",0);
            Lux_var = input_jsonObject.optDouble("Lux_var",0);
            angle_var = input_jsonObject.optDouble("neck_state",0);
            mode = input_jsonObject.optInt("mode",0);
            // Read after former has been taken, so this value takes effect only on the next call.
            current_time = input_jsonObject.optDouble("time",0);
            if_begin = input_jsonObject.optInt("if_begin",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //首先判断是否是室内（通过光照强度来判断,<=20 lux为室内
        //室内算法
        if (Lux_var<=20) {
            //室内算法计算时间系数
            double time_vector = sample_ratio_indoor(current,former);
            //调用基于环境变量计算的函数
            double[] fac = new double[5];
            // The update_ steps run only here and so see the raw readings: with Lux_var at most
            // 20, update_Lux scales it by 12.5 to at most 250.
            temp_var = update_tem(temp_var);
            humidity_var = update_humidity(humidity_var);
            UV_var=update_UV(UV_var);
            Lux_var=update_Lux(Lux_var);
            angle_var=update_angle(angle_var);
            //计算各个因素的减负系数
            fac[0] = parameter_tem(temp_var);
            fac[1] = parameter_hum(humidity_var);
            fac[2] = parameter_UV(UV_var);
            fac[3] = parameter_Lux(Lux_var);
            fac[4] = parameter_angle(angle_var);
            // Because elements is reset to 1 after every use, each entry becomes 1 + e^(fac/5): a
            // factor of 0 gives 2, and a factor of -0.9 gives about 1.835.
            elements[0] =  damping(elements[0],fac[0])+elements[0];
            elements[1] =  damping(elements[1],fac[1])+elements[1];
            elements[2] =  damping(elements[2],fac[2])+elements[2];
            elements[3] =  damping(elements[3],fac[3])+elements[3];
            elements[4] =  damping(elements[4],fac[4])+elements[4];

            // Multiplies the five multipliers and resets each slot to 1 for the next call.
            condition = 1;
            for (int i=0;i<=4;i++){
                condition = condition*elements[i];
                elements[i]=1;
            }
            //condition 是所有减负因素相乘
            condition = condition * time_vector;
            // Five factors of 0 give condition 2^5 = 32 times time_vector, added to the total;
            // disp_VisionLoad is the total divided by 281, truncated.
            VisionLoad = condition + VisionLoad;
            disp_VisionLoad =(int) (VisionLoad / 281);
        }
        //室外算法
        else {
            // Outdoor readings do not add to VisionLoad; the same total is only shown divided by
            // 335 instead of 281.
            disp_VisionLoad =(int) (VisionLoad / 335);
        }

        // 捏脖子
        if (angle_var==98) {
            double time_vector = -1.0 *(current - former )/ 60;
        }
        // 手机状态
        if (angle_var==96) {
            double time_vector = (current - former )/100;
        }
        // 步行状态，姑且当作计算机混合状态
        if (angle_var==97) {
            double time_vector = (current - former )/30;
        }

        JSONObject outputJson = new JSONObject();
        try {
            outputJson.put("VisionLoad",VisionLoad);
            outputJson.put("NeckLoad",NeckLoad);
            outputJson.put("disp_VisionLoad",disp_VisionLoad);
            outputJson.put("disp_NeckLoad",disp_NeckLoad);
            outputJson.put("indoor",indoor);
            outputJson.put("start_time",start_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  outputJson;
    }

    /**
     * Computes 0.016 * var - 0.5: a reading of 30 becomes 26 after update_tem, giving -0.084.
     */
    private static double parameter_tem(double var) {
        return -m_tem * var + n_tem;
    }
    /**
     * Falls linearly from 2 at 0 to about -0.9 at 60 (2 - 0.0483 * 60 = -0.898), then stays at
     * -0.9.
     */
    private static double parameter_hum(double var) {
        double hum;
        if (var <= 60) {
            hum = -m_hum * var + n_hum;
        } else {
            hum = -0.9;
        }
        return hum;
    }
    /**
     * After update_UV a reading is either 300, giving 0.3 - 0.9 = -0.6, or below 1, giving -0.9.
     */
    private static double parameter_UV(double var) {
        double UV;
        if (var >= 300) {
            UV = m_UV * var + n_UV;
        } else {
            UV = -0.9;
        }
        return UV;
    }
    /**
     * Three bands: above 10000 it is 7.5e-6 * var taken from -0.975; above 100 it is -0.9;
     * otherwise 11.12 - 0.101 * var, so a scaled value of 100 gives 1.02 and 0 gives 11.12.
     */
    private static double parameter_Lux(double var) {
        double Lux;
        if (var > 10000) {
            Lux = -m_Lux_high * var + n_Lux_high;
        } else if (var > 100) {
            Lux = -0.9;
        } else {
            Lux = -m_Lux_low * var + n_Lux_low;
        }
        return Lux;
    }
    /**
     * At 15 and above the factor is 0.0156 * var - 1.1333, so the 16 that update_angle makes of 97
     * gives about -0.884; below 15 it is 1.
     */
    private static double parameter_angle(double var) {
        double angle;
        if (var >= 15) {
            angle = m_angle * var + n_angle;
        } else {
            angle = 1;
        }
        return angle;
    }
    /**
     * @Description: 每个环境因素都有不同的波动范围
     * 最终作用到 elements 里的 是 parameter
     */
    static double update_tem(double var){
        // Shifts the reading down by 4, caps it at 40 and floors it at 0: 30 becomes 26, 50
        // becomes 40, 2 becomes 0.
        if(var-4>40) {
            var=40;
        }else {
            var = var -4;
        }
        if(var<0) {
            var=0;
        }
        return var;
    }
    static double update_humidity(double var){
        // Shifts the reading down by 3, caps it at 100 and floors it at 0: 50 becomes 47, 1
        // becomes 0.
        if(var-3>100) {
            var=100;
        }else {
            var = var - 3;
        }
        if(var<0) {
            var=0;
        }
        return var;
    }
    static double update_Lux(double var){
        // Clamps to 0..30000, then scales by 10 above 1667 or by 12.5 at or below it: 20 becomes
        // 250, 2000 becomes 20000.
        if(var>30000) {
            var=30000;
        }
        if(var<0) {
            var=0;
        }
        if(var>1667) {
            var=var*10;
        }else{
            var=var*12.5;
        }
        return var;
    }
    static double update_UV(double var){
        // Any reading of 1 or more becomes 300; smaller readings pass through unchanged.
        if(var>=1) {
            var=300;
        }
        if(var==0) {
            var=0;
        }
        return var;
    }
    static double update_angle(double var){
        // 97 becomes 16, 96 and 98 become 0, and other values pass through.
        if(var==97) {
            var=16;
        }
        if(var==96||var==98) {
            var=0;
        }
        return var;
    }



    void calculate_all(double [] elements, double temp_var, double humidity_var, double UV_var, double Lux_var, double angle_var){


    }

    /**
     * Fifth root of con times e^tip: with con 1 and tip 0 the result is 1.
     */
    static double damping (double con,double tip  ){

        return Math.pow(Math.exp(tip)*con, 0.2);
    }


    /**
     *@param current //这次的 timestamp
     *@param former //上次的 timestamp
     * */
    static double sample_ratio_indoor(double current ,double former){
        // Returns k1^2 - k2^2 - 0.5 * (k1 - k2) with each time divided by 100: current 2000 and
        // former 1000 give 400 - 100 - 5 = 295, and equal times give 0.
        double k1 = current/default_sample;
        double k2 = former/default_sample;
        double time_vector = (k1+k2)*(k1-k2)-0.5*(k1-k2);
        return time_vector;
    }

    /**
     * Same formula as sample_ratio_indoor.
     */
    double sample_ratio_outdoor(double current ,double former){
        double k1 = current/default_sample;
        double k2 = former/default_sample;
        double time_vector = (k1+k2)*(k1-k2)-0.5*(k1-k2);
        return time_vector;
    }

    double sample_ratio_driv_day(double current ,double former){
        double k1 = current/default_sample;
        double k2 = former/default_sample;
        double time_vector = (k1+k2)*(k1-k2)-0.5*(k1-k2);
        return time_vector;
    }

    double sample_ratio_driv_night(double current ,double former){
       double k1 = current/default_sample;
        double k2 = former/default_sample;
        double time_vector = (k1+k2)*(k1-k2)-0.5*(k1-k2);
        return time_vector;
    }
}
