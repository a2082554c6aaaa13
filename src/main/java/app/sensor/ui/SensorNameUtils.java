/*
 * Static string helpers for sensor names: number normalization, choosing a display name from a
 * device name and identifier, and spotting default names or MAC-shaped text. All of them treat
 * null as absent and trim before testing.
 */
package app.sensor.ui;

import android.content.Context;

import com.fennodex.sensordata.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 传感器名称相关的工具方法
 */
public abstract class SensorNameUtils {
	
	/**
	 * 匹配可带符号和前导零的十进制数
	 */
	public static final Pattern PHONE_PATTERN = Pattern.compile("^([+-]?)0*(\\d+(?:\\.\\d+)?)$");
	
	/**
	 * 去掉正号和前导零，规范化数字字符串；不匹配时返回修剪后的输入。
	 *
	 */
	public static String normalizeMac(String identifier) {
		// Leading zeros are dropped, but one digit always stays: 000 gives 0, -007.50 gives -7.50,
		// +0012 gives 12, and 0.5 stays 0.5 because the regex backtracks.
		if (identifier == null) return null;
		String trimmedId = identifier.trim();
		
		Matcher matcher = PHONE_PATTERN.matcher(trimmedId);
		
		if (matcher.matches()) {
			String sign = matcher.group(1);
			// +1234 → 1234
			// 01234 → 1234
			String prefix = "+".equals(sign) ? "" : sign;
			return prefix + matcher.group(2);
		}
		
		return trimmedId;
	}
	
	/**
	 * 根据设备名和标识符解析传感器显示 name.
	 *
	 * @param context
	 * @param deviceName  设备 name (nullable)
	 * @param identification 设备标识符
	 * @return name
	 */
	public static String resolveSensorName(Context context, String deviceName, String identification) {
		String defaultName = context.getString(R.string.sensor_default_name);
		
		// 没有标识符时直接使用设备名或默认名
		if (identification == null || identification.isEmpty()) {
			return deviceName != null && !deviceName.trim().isEmpty()
					? deviceName.trim()
					: defaultName;
		}
		
		// 取标识符的后 5 位
		String shortId = identification;
		// E.g. AA:BB:CC:DD:EE:FF keeps EE:FF; identifiers of five or fewer characters are used
		// whole.
		if (identification.length() > 5) {
			shortId = identification.substring(identification.length() - 5);
		}
		
		// 解析有效输入的名称
		String trimmedName = deviceName != null ? deviceName.trim() : "";
		// A name that equals or starts with the default name counts as unset, so the formatted
		// prefix plus the short id replaces it.
		boolean isDefaultNameVariant = !trimmedName.isEmpty() &&
				(trimmedName.equals(defaultName) ||
						trimmedName.startsWith(defaultName));
		
		boolean isDefault = trimmedName.isEmpty() || isDefaultNameVariant;
		
		return isDefault
				? String.format(Locale.getDefault(), context.getString( R.string.sensor_name_prefix), shortId)
				: trimmedName;
	}
	

	public static boolean isDefaultName(String context) {
		// Compares against literal words, not the string resource, and null counts as a default
		// name.
		if (context == null) return true;
		String trimmed = context.trim();
		return trimmed.isEmpty() ||
				trimmed.equals("传感器") ||
				trimmed.startsWith("传感器") ||
				trimmed.equals("Sensor") ||
				trimmed.startsWith("Sensor");
	}
	
	// 非空、非默认名且不是 MAC 地址格式时返回 true
	public static boolean isValidMac(String identifier) {
		String normalized = trimOrEmpty(identifier);
		// Blank or default-looking names fail first; after that, text shaped like six
		// colon-separated hex pairs, in either case, also returns false.
		if (!isNotBlank(normalized) || isDefaultName(normalized)) return false;
		// 匹配 MAC 地址格式
		boolean sqrIsMac = normalized != null &&
				normalized.trim()
						.matches("(?i)^([0-9A-F]{2}:){5}[0-9A-F]{2}$");
		return !sqrIsMac;
	}
	
	public static boolean isNotBlank(String context) {
		return !trimOrEmpty(context).isEmpty();
	}
	
	/**
	 * 修剪输入，null 时返回空 string.
	 */
	public static String trimOrEmpty(String context) {
		return context != null ? context.trim() : "";
	}
}
