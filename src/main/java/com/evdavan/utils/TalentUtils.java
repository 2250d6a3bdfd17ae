/*
 * Posts an XML document as a form field to the "/home/getHtmlByXml" path through HttpclientUtil
 * and returns the response body as text. getHtmlByXml builds the request with
 * HttpclientUtil.getHttpPost, sends it with HttpclientUtil.getResponse and reads the entity. main
 * is a manual run that feeds it a fixed sample document and prints the outcome. Failures never
 * reach callers: any exception is printed and turned into an empty string.
 */
package com.evdavan.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class TalentUtils {

	/**
	 * Returns the body text on success and "" on any exception, so an empty reply and a failed
	 * call look the same to callers.
	 */
	public static String getHtmlByXml(String xmlContent) {
		// The XML travels under the single field "taskInfoContent" exactly as given, with no
		// escaping or validation here.
		Map<String,String> map = new HashMap<String,String>();
		map.put("taskInfoContent", xmlContent);
		// Only the path is passed here; the base address and how the map is encoded into the body
		// are left to HttpclientUtil.
		HttpPost postReq = HttpclientUtil.getHttpPost(map, "/home/getHtmlByXml");

		try {
			// Anything thrown while sending falls to the catch below, and so does the
			// NullPointerException the next line would raise on a null response.
			HttpResponse response = HttpclientUtil.getResponse(postReq);
			// EntityUtils.toString reads the whole entity into memory and decodes it with the
			// charset the entity declares, or the library default when none is given.
			String content = EntityUtils.toString(response.getEntity());
			// The body is echoed to standard output on every call before being returned.
			System.out.println(content);
			return content;
		} catch (Exception e) {
			// The stack trace goes to standard error and control falls through to the empty-string
			// return.
			e.printStackTrace();
		} 
		return "";
	}	
	
	/**
	 * Manual entry point; on success the body is printed twice, once inside getHtmlByXml and once
	 * here.
	 */
	public static void main(String[] args) {
		// Sample payload in a Nodes/Node/KVAttr layout, each KVAttr carrying name, label and value
		// attributes; it is sent verbatim.
		String xmlContent="<?xml version=\"1.0\" encoding=\"UTF-8\"?><Nodes><Node name=\"BaseNode\"><KVAttr name=\"RunningNumber\" label=\"23 \u03bb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02ee\ufffd\ufffd\" value=\"80504201205085248300132\"/><KVAttr name=\"Channel\" label=\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\" value=\"\"/><KVAttr name=\"OriginateTellerId\" label=\"\ufffd\ufffd\ufffd\ufffd\ufffd\u0531\" value=\"8051000001\"/><KVAttr name=\"OriginatePartyName\" label=\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\" value=\"\u02af\ufffd\ufffd\u05ef\ufffd\ufffd\ufffd\ufffd\"/><KVAttr name=\"ProcessID\" label=\"\ufffd\ufffd\ufffd\ufffdID\" value=\"\"/><KVAttr name=\"OriginatePartyId\" label=\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\" value=\"1000\"/></Node><Node name=\"ExchPreDInfo\"><KVAttr name=\"ProfLosAcct\" label=\"\u04ef\ufffd\ufffd\ufffd\ufffd\u0221\ufffd\u02fa\ufffd\" value=\"010501C910000015\"/><KVAttr name=\"GuaranteeCurrency\" label=\"\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\ufffd\ufffd\" value=\"\"/><KVAttr name=\"GuaranteeAmount\" label=\"\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\ufffd\" value=\"0.00\"/><KVAttr name=\"CreditLimitAmt\" label=\"\ufffd\ufffd\ufffd\u057c\ufffd\u00fd\ufffd\ufffd\" value=\"10.00\"/><KVAttr name=\"GuaranteeAccount\" label=\"\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\u02fa\ufffd\" value=\"\"/><KVAttr name=\"RmtTradeKind\" label=\"\ufffd\ufffd\ufffd\u05f1\ufffd\ufffd\ufffd\" value=\"100\"/><KVAttr name=\"CreditLimitCurr\" label=\"\ufffd\ufffd\u0231\ufffd\ufffd\ufffd\" value=\"USD\"/><KVAttr name=\"RmtTradeAmount\" label=\"\ufffd\ufffd\ufffd\u05fd\ufffd\ufffd\" value=\"10.00\"/><KVAttr name=\"CustomerNumber\" label=\"\ufffd\u037b\ufffd\ufffd\ufffd\" value=\"2000641314\"/><KVAttr name=\"PreSettleDate\" label=\"\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\" value=\"2012-05-08\"/><KVAttr name=\"Resume\" label=\"\u056a\u04aa\" value=\"\ufffd\ufffd\ufffd\ufffd\"/><KVAttr name=\"RmtCnyAccount\" label=\"\u0536\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02fa\ufffd\" value=\"87206022210201159221\"/><KVAttr name=\"RmtAddPoint\" label=\"\u0536\ufffd\u02fc\u04f5\ufffd\" value=\"2000.0000\"/><KVAttr name=\"Postscript\" label=\"\ufffd\ufffd\ufffd\ufffd\" value=\"\"/><KVAttr name=\"PreDRmtTradeAmount\" label=\"\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\uef7b\ufffd\u05fd\ufffd\ufffd\" value=\"\"/><KVAttr name=\"RmtCustomerPrice\" label=\"\u0536\ufffd\u02fc\u06f8\ufffd\" value=\"6.5356\"/><KVAttr name=\"CnyFixedAcct\" label=\"\ufffd\ufffd\ufffd\ufffd\u04b6\ufffd\ufffd\ufffd\ufffd\u02fa\ufffd\" value=\"\"/><KVAttr name=\"RmtCnyAmount\" label=\"\u0536\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bd\ufffd\ufffd\" value=\"10.00\"/><KVAttr name=\"ForeCurrFixedAcct\" label=\"\ufffd\ufffd\u3da8\ufffd\ufffd\ufffd\u02fa\ufffd\" value=\"\"/><KVAttr name=\"PreDAddPoint\" label=\"\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\ufffd\u04f5\ufffd\" value=\"\"/><KVAttr name=\"CustomerName\" label=\"\ufffd\u037b\ufffd\ufffd\ufffd\ufffd\" value=\"\ufffd\u037b\ufffd01\"/><KVAttr name=\"HedgingAddPoint\" label=\"\ufffd\u0533\ufffd\u04f5\ufffd\" value=\"\"/><KVAttr name=\"RmtTradeMainPart\" label=\"\u0536\ufffd\u02fd\ufffd\ufffd\u06fb\u3f7b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\" value=\"01\"/><KVAttr name=\"RmtExchangeFlag\" label=\"\u0536\ufffd\u02fd\ufffd\ufffd\u06fb\ufffd\ufffd\u05be\" value=\"0\"/><KVAttr name=\"RmtForeCrrcAcct\" label=\"\u0536\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02fa\ufffd\" value=\"0101142830000055\"/><KVAttr name=\"RmtTradeCode\" label=\"\u0536\ufffd\u02fd\ufffd\ufffd\u05f1\ufffd\ufffd\ufffd\" value=\"101010\"/><KVAttr name=\"RmtProjectCode\" label=\"\u0536\ufffd\u02fd\ufffd\ufffd\u06fb\ufffd\ufffd\ufffd\u013f\ufffd\ufffd\ufffd\ufffd\" value=\"110\"/><KVAttr name=\"SettleDate\" label=\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\" value=\"2012-06-01\"/><KVAttr name=\"RmtQuote\" label=\"\u0536\ufffd\u02f1\ufffd\ufffd\ufffd\" value=\"6.3356\"/><KVAttr name=\"SignOrgNo\" label=\"\ufffd\ufffd\ufffd\u05fb\ufffd\" value=\"0101\"/></Node><Node name=\"XBank\"><KVAttr name=\"Postscript\" label=\"\ufffd\ufffd\ufffd\ufffd\" value=\"\"/><KVAttr name=\"Reason\" label=\"\ufffd\u02fb\ufffd\u052d\ufffd\ufffd\" value=\"\"/></Node></Nodes>";
		System.out.println(getHtmlByXml(xmlContent));
	}
}
