/*
 * Defines numeric result codes and turns a code into a localized message from the app's string
 * resources. Codes are grouped by tens: general results at 0 and 1, files in the tens, login in
 * the twenties, devices in the thirties, sessions in the forties, SQL in the fifties, SqlCe in the
 * sixties and XML in the seventies, with 999 for unknown. The fields are instance fields, so
 * callers need an instance to read them. getResultMessage resolves strings through the Context
 * given to the constructor.
 */
package com.prilevik.framework;

import android.content.Context;

import com.prilevik.isai.R;

public class ResultCode
{
	/**
	 * 0 and 1 match the codes Result stores for failure and success when no code is passed. In
	 * each group the failure code sits on the tens value and the success code one above it,
	 * followed by specific failures.
	 */
	public final int Fail = 0;
	
	public final int Success = 1;
	
	/**
	 * File codes run from 10 to 16.
	 */
	public final int FileAccessFail = 10;
	
	public final int FileAccessSuccess = 11;
	
	public final int FileNotExist = 12;
	
	public final int FileReadFail = 13;
	
	public final int FileWriteFail = 14;
	
	public final int FileAccessDenial = 15;
	
	public final int FileDeleteFail = 16;
	
	/**
	 * Login codes run from 20 to 24.
	 */
	public final int LoginFail = 20;
	
	public final int LoginSuccess = 21;
	
	public final int InvalidAccount = 22;
	
	public final int AccountNotExist = 23;
	
	public final int PasswordIsEmpty = 24;
	
	/**
	 * Device codes run from 30 to 36.
	 */
	public final int DeviceCheckFail = 30;
	
	public final int DeviceValidateSuccess = 31;
	
	public final int DeviceRegisterFail = 32;
	
	public final int DeviceNotRegister = 33;
	
	public final int DevicePending = 34;
	
	public final int DeviceApplying = 35;
	
	public final int DeviceInBlackList = 36;
	
	/**
	 * Session codes run from 40 to 43.
	 */
	public final int SessionFail = 40;
	
	public final int SessionValidateSuccess = 41;
	
	public final int SessionInvalid = 42;
	
	public final int SessionTimeOut = 43;
	
	/**
	 * SQL codes run from 50 to 57.
	 */
	public final int SqlExecuteFail = 50;
	
	public final int SqlExecuteSuccess = 51;
	
	public final int SqlExecuteResultEmpty = 52;
	
	public final int SqlQueryResultEmpty = 53;
	
	public final int SqlConnectFail = 54;
	
	public final int SqlParameterParseError = 55;
	
	public final int SqlCommandTextIsNullOrEmpty = 56;
	
	public final int SqlException = 57;
	
	/**
	 * SqlCe codes run from 60 to 67, mirroring the SQL group one ten higher.
	 */
	public final int SqlCeExecuteFail = 60;
	
	public final int SqlCeExecuteSuccess = 61;
	
	public final int SqlCeExecuteResultEmpty = 62;
	
	public final int SqlCeQueryResultEmpty = 63;
	
	public final int SqlCeConnectFail = 64;
	
	public final int SqlCeParameterParseError = 65;
	
	public final int SqlCeCommandTextIsNullOrEmpty = 66;
	
	public final int SqlCeException = 67;
	
	/**
	 * XML codes run from 70 to 77.
	 */
	public final int XmlValidateFail = 70;
	
	public final int XmlValidateSuccess = 71;
	
	public final int XmlLoadFail = 72;
	
	public final int XmlReadFail = 73;
	
	public final int XmlWriteFail = 74;
	
	public final int XmlParseFail = 75;
	
	public final int XmlNodeNotExist = 76;
	
	public final int XmlAttributeNotExist = 77;
	
	/**
	 * 999 lies outside every group and has its own message, while any other unlisted value falls
	 * to the default branch.
	 */
	public final int Unknown = 999;
	
	
	/**
	 * Used only to resolve string resources; if it is null, every mapped code throws inside the
	 * try and the lookup returns an empty string.
	 */
	private Context context = null;
	
	public ResultCode(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the resource text bound to code, or defMessage for codes without a case. For
	 * example, 12 yields the FileNotExist text, 5 yields defMessage, and 5 with a null defMessage
	 * yields the text "null".
	 */
	public String getResultMessage(int code,String defMessage){
		// Stays empty when getString throws, because the catch below swallows the exception.
		String result = "";
		
		try
		{
			// The case labels compile because each field is final and initialised with a constant,
			// which makes it a constant expression.
			switch (code)
			{
				// Resource suffixes follow their own numbering rather than the code values;
				// Success maps to a higher suffix than Fail.
				case Success:
					result = context.getString(R.string.resultcode_1002);
					break;
				case Fail:
					result = context.getString(R.string.resultcode_1001);
					break;
		
				case FileAccessFail:
					result = context.getString(R.string.resultcode_1003);
					break;
				case FileAccessSuccess:
					result = context.getString(R.string.resultcode_1004);
					break;
				case FileNotExist:
					result = context.getString(R.string.resultcode_1005);
					break;
				case FileReadFail:
					result = context.getString(R.string.resultcode_1006);
					break;
				case FileWriteFail:
					result = context.getString(R.string.resultcode_1007);
					break;
				case FileAccessDenial:
					result = context.getString(R.string.resultcode_1008);
					break;
				case FileDeleteFail:
					result = context.getString(R.string.resultcode_1009);
					break;
		
				case LoginFail:
					result = context.getString(R.string.resultcode_1010);
					break;
				case LoginSuccess:
					result = context.getString(R.string.resultcode_1011);
					break;
				case InvalidAccount:
					result = context.getString(R.string.resultcode_1012);
					break;
				case AccountNotExist:
					result = context.getString(R.string.resultcode_1013);
					break;
				case PasswordIsEmpty:
					result = context.getString(R.string.resultcode_1014);
					break;
		
				// The Device group's resource suffixes are out of order relative to its codes, so
				// when editing, match cases by constant name.
				case DeviceCheckFail:
					result = context.getString(R.string.resultcode_1046);
					break;
				case DeviceValidateSuccess:
					result = context.getString(R.string.resultcode_1047);
					break;
				case DeviceRegisterFail:
					result = context.getString(R.string.resultcode_1015);
					break;
				case DeviceNotRegister:
					result = context.getString(R.string.resultcode_1016);
					break;
				case DevicePending:
					result = context.getString(R.string.resultcode_1049);
					break;
				case DeviceApplying:
					result = context.getString(R.string.resultcode_1048);
					break;
				case DeviceInBlackList:
					result = context.getString(R.string.resultcode_1050);
					break;
		
				case SessionFail:
					result = context.getString(R.string.resultcode_1017);
					break;
				case SessionValidateSuccess:
					result = context.getString(R.string.resultcode_1018);
					break;
				case SessionInvalid:
					result = context.getString(R.string.resultcode_1019);
					break;
				case SessionTimeOut:
					result = context.getString(R.string.resultcode_1020);
					break;
		
				case SqlExecuteFail:
					result = context.getString(R.string.resultcode_1021);
					break;
				case SqlExecuteSuccess:
					result = context.getString(R.string.resultcode_1022);
					break;
				case SqlExecuteResultEmpty:
					result = context.getString(R.string.resultcode_1023);
					break;
				case SqlQueryResultEmpty:
					result = context.getString(R.string.resultcode_1024);
					break;
				case SqlConnectFail:
					result = context.getString(R.string.resultcode_1025);
					break;
				case SqlParameterParseError:
					result = context.getString(R.string.resultcode_1026);
					break;
				case SqlCommandTextIsNullOrEmpty:
					result = context.getString(R.string.resultcode_1027);
					break;
				case SqlException:
					result = context.getString(R.string.resultcode_1028);
					break;
		
				case SqlCeExecuteFail:
					result = context.getString(R.string.resultcode_1029);
					break;
				case SqlCeExecuteSuccess:
					result = context.getString(R.string.resultcode_1030);
					break;
				case SqlCeExecuteResultEmpty:
					result = context.getString(R.string.resultcode_1031);
					break;
				case SqlCeQueryResultEmpty:
					result = context.getString(R.string.resultcode_1032);
					break;
				case SqlCeConnectFail:
					result = context.getString(R.string.resultcode_1033);
					break;
				case SqlCeParameterParseError:
					result = context.getString(R.string.resultcode_1034);
					break;
				case SqlCeCommandTextIsNullOrEmpty:
					result = context.getString(R.string.resultcode_1035);
					break;
				case SqlCeException:
					result = context.getString(R.string.resultcode_1036);
					break;
		
				case XmlValidateFail:
					result = context.getString(R.string.resultcode_1037);
					break;
				case XmlValidateSuccess:
					result = context.getString(R.string.resultcode_1038);
					break;
				case XmlLoadFail:
					result = context.getString(R.string.resultcode_1039);
					break;
				case XmlReadFail:
					result = context.getString(R.string.resultcode_1040);
					break;
				case XmlWriteFail:
					result = context.getString(R.string.resultcode_1041);
					break;
				case XmlParseFail:
					result = context.getString(R.string.resultcode_1042);
					break;
				case XmlNodeNotExist:
					result = context.getString(R.string.resultcode_1043);
					break;
				case XmlAttributeNotExist:
					result = context.getString(R.string.resultcode_1044);
					break;
		
				case Unknown:
					result = context.getString(R.string.resultcode_1045);
					break;
		
				// Concatenating with an empty string turns a null defMessage into the text "null"
				// instead of returning null.
				default:
					result = defMessage + "";
					break;
			}
		} catch (Exception e)
		{
		}
		
		return result;
	}
}
