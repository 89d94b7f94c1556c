/*
 * Parses an XML file at a filesystem path into an array of Benchmark objects, one per Usecase
 * element, copying each child element's first text node into fields such as timings, scaling
 * factor, launch type and parameters. Problems are collected into a message string and a status
 * flag rather than thrown, and a false status makes the method return null instead of a partial
 * array. A missing child element usually surfaces as an exception that the outer handler catches,
 * logging the collected message. The instance also records whether any use case was enabled, in a
 * field that keeps its value across calls.
 */
package com.briverix.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UsecaseXmlParser {
	
	/* 
	 * Read test XML file and validate all test cases 
	 */	

	private String path = null;	
	
	/**
	 * Set only by OR with each parsed use case's enabled value, so once true it stays true for
	 * later parses on this instance.
	 */
	private boolean anyUsecaseEnabled = false;
	
	public UsecaseXmlParser(String path) {
		this.path  = path;		
	}
	
	/**
	 * Returns one Benchmark per Usecase element in document order, or null once any step has set
	 * status false. A readable document with no Usecase elements gives an empty array.
	 */
	public Benchmark[] parseUsecases() {
			
		// Starts true and is only ever set to false, so one failure decides the null result even
		// though later steps still run.
		boolean status=true;
		
		DocumentBuilderFactory factory;
		DocumentBuilder builder = null;
		Document document = null;
				
		factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		try {
			// If the parser rejects either feature, the exception is ignored and parsing goes on
			// with the parser's default entity handling.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Feature not supported by this parser
		}
		// Entity references stay as reference nodes in the tree instead of being replaced inline
		// by their text.
		factory.setExpandEntityReferences(false);
		// Gains one "\n- ..." line per problem, but is written to the log only by the final
		// catch-all handler, not on other failure paths.
		String errorNotification = "Parsing Error:";
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {			
			Log.e("MobileXPRT", "New document builder failed");
			e.printStackTrace();
			errorNotification +="\n- Document builder failed";
			status=false;
		}
		
		try {
			URL url = new URL("file://"+path);			
			// Try-with-resources closes the stream whether parsing succeeds or fails. A
			// SAXException means malformed XML and an IOException means the open or read failed;
			// both leave document null.
			try (InputStream in = url.openStream()) {
				document = builder.parse(new InputSource(in));
			} catch (SAXException e) {
				e.printStackTrace();
				document=null;
				errorNotification +="\n- URL open stream failed";
				Log.e("MobileXPRT", "URL open stream failed");
				status = false;
			} catch (IOException e) {				
				document=null;
				errorNotification +="\n- Parse failed : Invalid format";
				Log.e("MobileXPRT", "Incorrect format");
				status = false;
			}

			// After either inner catch, document is null, so this adds a second line to the
			// message for the same failure.
			if (document == null)
			{
				errorNotification +="\n- Parse failed : Invalid format";
				status = false;
				
			}
			else
			{
				Element root = document.getDocumentElement();
				if (root == null)
				{
					errorNotification +="\n- Parse failed : Invalid format";
					status = false;
					
				}
				else
				{
					// Merges adjacent text nodes, so the item(0) reads below get an element's
					// whole text rather than a fragment.
					root.normalize();
				}
			}
		} catch (IOException e) {			
			errorNotification +="\n- Unable to open file "+path;
			Log.e("MobileXPRT", "Unable to open file "+path);
			status = false;
		}
		
		Benchmark[] temptestCases=null;
		
		// Runs even after earlier failures. With a null document, the first call throws a
		// NullPointerException, and the catch-all below turns it into a null result.
		try
		{
			
			// Matches Usecase elements at any depth, in document order.
			NodeList testCasesNodeList = document.getElementsByTagName("Usecase");
			temptestCases = new Benchmark[testCasesNodeList.getLength()];		
			
			for(int i=0; i<testCasesNodeList.getLength(); i++) {				
				
				temptestCases[i]  = new Benchmark();						
				Element currentUseCaseElement = (Element)testCasesNodeList.item(i);
				
				// DOM getAttribute returns an empty string, not null, when type is absent.
				temptestCases[i].category = currentUseCaseElement.getAttribute("type");
				
				
				// getElementsByTagName searches all descendants of this Usecase and returns a list
				// rather than null. A missing DisplayName makes item(0) null, so getChildNodes
				// throws and the catch-all ends the parse.
				NodeList displayNameElementList = currentUseCaseElement.getElementsByTagName("DisplayName");
				if (displayNameElementList == null)
				{
					errorNotification +="\n- Parse failed : DisplayName mismatch";
					status = false;
				}
				Element displayNameElement = (Element)displayNameElementList.item(0);	
				NodeList displayNameTextNodes = displayNameElement.getChildNodes();
				
				// An empty <DisplayName/> has no child node, so item(0) is null and the read
				// throws into the catch-all.
				temptestCases[i].displayName=displayNameTextNodes.item(0).getNodeValue();		
				
				
				NodeList iconElementList = currentUseCaseElement.getElementsByTagName("Icon");
				if (iconElementList== null)
				{
					errorNotification +="\n- Parse failed : Icon mismatch";
					status = false;
					
				}
				Element iconElement = (Element)iconElementList.item(0);	
				NodeList iconTextNode = iconElement.getChildNodes();
				
				temptestCases[i].iconName = iconTextNode.item(0).getNodeValue();				
				
				NodeList shortDescriptionElementList = currentUseCaseElement.getElementsByTagName("ShortDescription");
				if (shortDescriptionElementList== null)
				{
					errorNotification +="\n- Parse failed : ShortDescription mismatch";
					status = false;					
				}
				Element shortDescriptionElement = (Element)shortDescriptionElementList.item(0);	
				NodeList shortDescriptionTextNode = shortDescriptionElement.getChildNodes();
				
				temptestCases[i].shortDescription = shortDescriptionTextNode.item(0).getNodeValue();
				
				NodeList startDelayElementList = currentUseCaseElement.getElementsByTagName("StartDelay");
				if (startDelayElementList== null)
				{
					errorNotification +="\n- Parse failed : StartTime mismatch";
					status = false;					
				}
				Element startDelayElement = (Element)startDelayElementList.item(0);	
				NodeList startDelayTextNode = startDelayElement.getChildNodes();								
				
				// Unlike the text fields above, a blank value here is caught locally and the loop
				// continues with status false. parseInt does not trim, so <StartDelay> 500
				// </StartDelay> fails with NumberFormatException, while
				// <StartDelay>500</StartDelay> gives 500.
				try	{
					temptestCases[i].startDelay = Integer.parseInt(startDelayTextNode.item(0).getNodeValue());
				}catch(NumberFormatException e)	{				
				
					errorNotification +="\n- Incorrect number for StartTime for \""+temptestCases[i].displayName+"\"";
					Log.e("MobileXPRT", "Incorrect number for StartTime");
					status= false;
				}catch(DOMException e){					
					Log.e("MobileXPRT", "DOMException", e);
					errorNotification +="\n- DOMException for  "+temptestCases[i].displayName;
					status= false;
					
				}catch(NullPointerException e){					
					errorNotification +="\n- StartTime value is blank for \""+temptestCases[i].displayName+"\""; 
					Log.e("MobileXPRT", "StartTime value is blank for"+temptestCases[i].displayName);
					status= false;					
				}
				
				// Duration follows the StartDelay pattern: non-numeric, DOM and blank errors are
				// each recorded locally.
				NodeList runtimeElementList = currentUseCaseElement.getElementsByTagName("Duration");
				if (runtimeElementList== null)	{
					errorNotification +="\n- Parse failed :Duration mismatch";
					status = false;					
				}
				Element runtimeElement = (Element)runtimeElementList.item(0);	
				NodeList runtimeTextNode = runtimeElement.getChildNodes();
				try{					
					temptestCases[i].duration = Integer.parseInt(runtimeTextNode.item(0).getNodeValue());
				}
				catch(NumberFormatException e) {
					errorNotification +="\n- Incorrect number format for Duration for \"" + temptestCases[i].displayName + "\"";
					Log.e("MobileXPRT", "Incorrect number for StartTime");
					status= false;
				}catch(DOMException e){										
					errorNotification +="\n- DOMException for Duration";
					Log.e("MobileXPRT", "DOMException for StartTime "); 
					status = false;					
				}catch(NullPointerException e){					
					errorNotification +="\n- Duration value is blank for \""+temptestCases[i].displayName+"\""; 
					Log.e("MobileXPRT", "Null value in Duration for "+temptestCases[i].displayName);
					status= false;					
				}
							
				
				NodeList endDelayElementList = currentUseCaseElement.getElementsByTagName("EndDelay");
				if (endDelayElementList== null)	{
					errorNotification +="\n- Parse Failed: Duration mismatch";
					status = false;					
				}
				Element endDelayElement = (Element)endDelayElementList.item(0);
				// The message is added, but the getChildNodes call that follows still throws on
				// the null element, so a missing EndDelay ends the parse through the catch-all.
				if(endDelayElement == null) {
					errorNotification +="\n- Incorrect number format for EndDelay for \"" + temptestCases[i].displayName + "\"";
					Log.e("MobileXPRT", "Incorrect number format for EndDelay");
					status= false;					
				}
				
				NodeList endDelayTextNode = endDelayElement.getChildNodes();
				try {
					temptestCases[i].endDelay = Integer.parseInt(endDelayTextNode.item(0).getNodeValue());
				}
				catch(NumberFormatException e) {					
					errorNotification +="\n- Incorrect number format for EndDelay \"" + temptestCases[i].displayName + "\"";
					Log.e("MobileXPRT", "Incorrect number for StartTime");
					status= false;					
				}catch(DOMException e) {					
					errorNotification +="\n- Incorrect number format for EndDelay \"" + temptestCases[i].displayName + "\"";
					Log.e("MobileXPRT", "Incorrect number for StartTime");
					status = false;					
				}catch(NullPointerException e) {					
					errorNotification +="\n- EndTime value is blank for \"" + temptestCases[i].displayName + "\""; 
					Log.e("MobileXPRT", "Null value in EndTime for " + temptestCases[i].displayName);
					status= false;					
				}
								
				NodeList enabledStateElementList = currentUseCaseElement.getElementsByTagName("UseCaseEnabled");
				if (enabledStateElementList== null)	{
					errorNotification +="\n- Parse failed :\"Enabled\" mismatch";
					status = false;					
				}
				Element enabledStateElement = (Element)enabledStateElementList.item(0);	
				NodeList enabledStateTextNode = enabledStateElement.getChildNodes();	
				
				
				try{	
					// parseBoolean gives true only for "true" in any letter case; values such as
					// "yes" or "1" give false without an exception. A blank value is not caught
					// here, so its NullPointerException reaches the catch-all.
					temptestCases[i].enabled = Boolean.parseBoolean(enabledStateTextNode.item(0).getNodeValue());					
					anyUsecaseEnabled = anyUsecaseEnabled || temptestCases[i].enabled;
				}catch(DOMException e)
				{					
					errorNotification +="\n- Incorrect value for enabled \"" + temptestCases[i].displayName + "\"";
					Log.e("MobileXPRT", "Incorrect value for enabled"+temptestCases[i].displayName);
					status= false;
				}
				
				
				NodeList scalingFactorElementList = currentUseCaseElement.getElementsByTagName("ScalingFactor");
				if (scalingFactorElementList== null)	{
					errorNotification +="\n- Parse failed :\"Scaling Factor\" mismatch";
					status = false;					
				}
				Element scalingFactorElement = (Element)scalingFactorElementList.item(0);	
				NodeList scalingFactorTextNode = scalingFactorElement.getChildNodes();	
				
				try{
					
					// Double.parseDouble trims surrounding whitespace, so " 1.5 " gives 1.5. A
					// blank value is not caught locally.
					temptestCases[i].scalingFactor = Double.parseDouble(scalingFactorTextNode.item(0).getNodeValue());					
				}catch(NumberFormatException e){					
					errorNotification +="\n- Parse failed :\"Scaling Factor\" mismatch";
					Log.e("MobileXPRT", "Parse failed for scaling factor", e);
					status= false;					
				}catch(DOMException e){					
					errorNotification +="\n- Parse failed :\"Scaling Factor\" mismatch";
					Log.e("MobileXPRT", "Parse failed for scaling factor",e); 
					status= false;					
				}
				
				NodeList classNameElementList = currentUseCaseElement.getElementsByTagName("ClassName");
				if (classNameElementList == null)	{
					errorNotification +="\n- Parse failed :\"Class Name\" mismatch";
					status = false;					
				}
				Element classNameElement = (Element)classNameElementList.item(0);	
				NodeList classNameTextNode = classNameElement.getChildNodes();
				
				temptestCases[i].className = classNameTextNode.item(0).getNodeValue();					
				
				NodeList launchTypeElementList = currentUseCaseElement.getElementsByTagName("LaunchType");
				if (launchTypeElementList == null)	{
					errorNotification +="\n- Parse failed :\"Launch Type\" mismatch";
					status = false;					
				}
				Element launchTypeElement   = (Element)launchTypeElementList.item(0);	
				NodeList launchTypeTextNode = launchTypeElement.getChildNodes();
				
				String launchTypeValue = launchTypeTextNode.item(0).getNodeValue();
				
				// The match is exact and case-sensitive: "Activity" maps to 1 and
				// "Instrumentation" to 2. Any other text leaves launchType unset here and fails
				// the parse.
				if(launchTypeValue.contentEquals("Activity")) {
					temptestCases[i].launchType = 1; 
				}else if(launchTypeValue.contentEquals("Instrumentation")) {
					temptestCases[i].launchType = 2; 
				}else {
					errorNotification +="\n- Unrecognized launch type "+launchTypeValue;
					Log.e("MobileXPRT", "Unrecognized launch type "+launchTypeValue);
					status = false;
				}
				
				
				NodeList launchActivityElementList = currentUseCaseElement.getElementsByTagName("LaunchActivity");
				if (launchActivityElementList == null)	{
					errorNotification +="\n- Unrecognized launch activity ";
					Log.e("MobileXPRT", "Unrecognized launch type "+launchTypeValue);
					status = false;
				}
				Element launchActivityElement   = (Element)launchActivityElementList.item(0);	
				NodeList launchActivityTextNode = launchActivityElement.getChildNodes();
				
				// The LaunchActivity text is stored in packageName.
				temptestCases[i].packageName = launchActivityTextNode.item(0).getNodeValue();				
				
				NodeList numberParametersElementList = currentUseCaseElement.getElementsByTagName("NumberParameters");
				if (numberParametersElementList == null)	{
					errorNotification +="\n- Issue with parsing \"NumberParameters\"";
					Log.e("MobileXPRT", "Issue with parsing \"NumberParameters\""+launchTypeValue);
					status = false;					
				}
				Element numberParametersElement   = (Element)numberParametersElementList.item(0);	
				NodeList numberParametersTextNode = numberParametersElement.getChildNodes();
								
				try{
					// A blank value is not caught here, so it reaches the catch-all. A non-numeric
					// value leaves numberParameters unset and only fails the status.
					temptestCases[i].numberParameters = Integer.parseInt(numberParametersTextNode.item(0).getNodeValue());				
				}catch(NumberFormatException e){					
					errorNotification += "\n- Parse failed for value of \"NumberParameters\" mismatch";
					Log.e("MobileXPRT", "Parse failed for value of \"NumberParameters\" mismatch",e);
					status = false;
				}catch(DOMException e){					
					errorNotification += "\n Parse failed for value of \"NumberParameters\" mismatch"; 
					Log.e("MobileXPRT", "Parse failed for value of \"NumberParameters\" mismatch",e);
					status = false;					
				}
				
			
				// When the count is zero, negative or left unset, no Parameter elements are read
				// and parameters is not assigned here.
				if(temptestCases[i].numberParameters > 0)
				{
					temptestCases[i].parameters = new UsecaseParameter[temptestCases[i].numberParameters];
					
					NodeList parameterElementList     = currentUseCaseElement.getElementsByTagName("Parameter");
					if (parameterElementList == null) {
						errorNotification +="\n- Issue with parsing \"Parameter\"";						
						Log.e("MobileXPRT", "Issue with parsing \"Parameter\""+launchTypeValue);
						status = false;						
					}
					// Any mismatch fails the status, whichever way it goes. With 3 Parameter
					// elements and a declared count of 2, the loop writes parameters[2] and throws
					// into the catch-all. With 1 element and a count of 2, only parameters[0] is
					// filled and parsing continues.
					if (parameterElementList.getLength() != temptestCases[i].numberParameters){
						errorNotification +="\n- No. of params greater than specified for "+temptestCases[i].displayName;								
						Log.e("MobileXPRT", "No. of params greater than specified");
						status = false;						
					}
					
					for(int j = 0; j < parameterElementList.getLength(); j++){
						temptestCases[i].parameters[j] = new UsecaseParameter();

						Element parameterElement = (Element)parameterElementList.item(j);	
						// ParameterName, Type and Value are looked up only within this Parameter
						// element, taking the first match.
						NodeList paramNameElementList = parameterElement.getElementsByTagName("ParameterName");
						if (paramNameElementList == null)	{
							errorNotification +="\n- Issue with parsing \"Parameter Name\"";							
							Log.e("MobileXPRT", "Issue with parsing \"Parameter Name\""+launchTypeValue);
							status = false;								
						}

						Element paramNameElement = (Element)paramNameElementList.item(0);	
						NodeList paramNameTextNode = paramNameElement.getChildNodes();

						temptestCases[i].parameters[j].name = paramNameTextNode.item(0).getNodeValue();							

						NodeList paramTypeElementList = parameterElement.getElementsByTagName("Type");
						if (paramTypeElementList == null) {
							errorNotification +="\n- Issue with parsing \"Parameter Type\"";
							Log.e("MobileXPRT", "Issue with parsing Parameter:\"Type\""+launchTypeValue);
							status = false;
						}

						Element paramTypeElement = (Element)paramTypeElementList.item(0);	
						NodeList paramTypeTextNode = paramTypeElement.getChildNodes();

						temptestCases[i].parameters[j].type = paramTypeTextNode.item(0).getNodeValue();									

						NodeList paramValueElementList = parameterElement.getElementsByTagName("Value");
						if (paramValueElementList == null) {
							errorNotification +="\n- Issue with parsing Parameter:\"Value\"";
							Log.e("MobileXPRT", "Issue with parsing Parameter:\"Value\""+launchTypeValue);
							status = false;								
						}

						Element paramValueElement = (Element)paramValueElementList.item(0);	
						NodeList paramValueTextNode = paramValueElement.getChildNodes();

						temptestCases[i].parameters[j].value = paramValueTextNode.item(0).getNodeValue();							

						if(temptestCases[i].enabled)
						{
							if(temptestCases[i].parameters[j].name.equals("URL"))
							{
							}
							else if(temptestCases[i].parameters[j].name.equals("CUSTOM_URL"))
							{
							}
							else if(temptestCases[i].parameters[j].name.equals("PHONE_NUMBER"))
							{
							}
						}					
					}
				}						
		}	
		}catch(Exception e){			
			// Logs the collected messages but not the exception itself, so the cause has to be
			// inferred from the last message added.
			Log.e("MobileXPRT", errorNotification+"\n....parsing usecase failed");
			status = false;
		}
		// A single failure discards every use case, including those that parsed fully.
		if (!status)
		{
			temptestCases = null;
		}
		return temptestCases;
	}
}
