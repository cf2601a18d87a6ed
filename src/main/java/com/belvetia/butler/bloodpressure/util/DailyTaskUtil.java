/*
 * Converts daily task records to and from one string of ten '&'-separated fields: type, time_type,
 * start_date, end_date, remind_type, remind_time, args_1 to args_3, remark. In both directions -1
 * means absent and is carried as an empty field; the three args fields also read the text (null)
 * as -1.
 */
package com.belvetia.butler.bloodpressure.util;

import com.belvetia.butler.bloodpressure.bean.DailyTaskInfo;

public class DailyTaskUtil {

	/**
	 * The input needs at least ten pieces after splitting, or indexing throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException. For
	 * example, "2&1&&&&&&&&note" gives type 2, time_type 1, every other number -1 and remark
	 * "note".
	 */
	public static DailyTaskInfo StrToDailyTaskInfo(String res) {
		DailyTaskInfo info = new DailyTaskInfo();
		// keep trailing empty fields so every index stays present
		String[] task = res.split("&", -1);
		for (int i = 0; i < task.length; i++) {
			System.out.println(task[i] + "---" + i);
		}
		info.setType(task[0].trim().equals("") ? -1 : Integer
				.valueOf(task[0]));
		info.setTime_type(task[1].trim().equals("") ? -1 : Integer
				.valueOf(task[1]));
		info.setStart_date(task[2].trim().equals("") ? -1
				: Long.valueOf(task[2]));
		info.setEnd_date(task[3].trim().equals("") ? -1 : Long
				.valueOf(task[3]));
		info.setRemind_type(task[4].trim().equals("") ? -1 : Integer
				.valueOf(task[4]));
		info.setRemind_time(task[5].trim().equals("") ? -1 : Long
				.valueOf(task[5]));
		info.setArgs_1(task[6].trim().equals("") || task[6].equals("(null)") ? -1
				: Integer.valueOf(task[6]));
		info.setArgs_2(task[7].trim().equals("") || task[7].equals("(null)") ? -1
				: Integer.valueOf(task[7]));
		info.setArgs_3(task[8].trim().equals("") || task[8].equals("(null)") ? -1
				: Integer.valueOf(task[8]));
		info.setRemark(task[9]);
		return info;
	}

	/**
	 * Every field, remark included, is followed by '&', so the output ends in '&'. Splitting it
	 * with limit -1 yields an eleventh empty piece, which StrToDailyTaskInfo ignores.
	 */
	public static String DailyTaskInfoToStr(DailyTaskInfo info) {
		String res = "";
		res += (info.getType() == -1 ? "" : info.getType()) + "&";
		res += (info.getTime_type() == -1 ? "" : info.getTime_type()) + "&";
		res += (info.getStart_date() == -1 ? "" : info.getStart_date()) + "&";
		res += (info.getEnd_date() == -1 ? "" : info.getEnd_date()) + "&";
		res += (info.getRemind_type() == -1 ? "" : info.getRemind_type())
				+ "&";
		res += (info.getRemind_time() == -1 ? "" : info.getRemind_time()) + "&";
		res += (info.getArgs_1() == -1 ? "" : info.getArgs_1()) + "&";
		res += (info.getArgs_2() == -1 ? "" : info.getArgs_2()) + "&";
		res += (info.getArgs_3() == -1 ? "" : info.getArgs_3()) + "&";
		res += (info.getRemark() == "" ? "" : info.getRemark()) + "&";
		return res;
	}
}
