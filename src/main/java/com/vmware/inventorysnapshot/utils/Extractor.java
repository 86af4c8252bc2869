/*
 * Pulls data out of PowerCLI script text using line-bound regular expressions: host credentials
 * from Add-VMHost lines, datacenter and cluster names, and whole blocks fenced by START/END marker
 * lines. replaceHostInfo rewrites Add-VMHost lines with credential triples in the same order that
 * extractHostsIntoList produces them. The region-returning methods all delegate to
 * extractFromPowerCLI and differ only in entity type, name and command word. Splitting and joining
 * use the platform line separator, so scripts are expected to use it.
 */
package com.vmware.inventorysnapshot.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Extractor {
	
	/**
	 * Each Add-VMHost match adds one "Hostname: ... Username: ... Password: ..." line ending in
	 * the platform separator, and no match gives an empty string. Because "." does not cross line
	 * breaks, a match never spans two script lines.
	 */
	public static String extractHosts(String powerCLIFile) {
		StringBuilder result = new StringBuilder();
		Pattern p = Pattern.compile("Add-VMHost (.*) -Location .* -user (.*) -password '(.*)' -Force");
		Matcher m = p.matcher(powerCLIFile);
		while(m.find()) {
			String hostname = m.group(1);
			String username = m.group(2);
			String password = m.group(3);
			String hostDetails = "Hostname: "+hostname+" Username: "+username+" Password: "+password+System.getProperty("line.separator");
			result.append(hostDetails);
		}
		return result.toString();
	}
	
	/**
	 * Uses the same pattern as extractHosts, but each match becomes a {hostname, username,
	 * password} array, which is the element order replaceHostInfo reads back.
	 */
	public static List<String[]> extractHostsIntoList(String powerCLIFile) {
		List<String[]> result = new ArrayList<String[]>();
		Pattern p = Pattern.compile("Add-VMHost (.*) -Location .* -user (.*) -password '(.*)' -Force");
		Matcher m = p.matcher(powerCLIFile);
		while(m.find()) {
			String[] hostData = new String[3];
			hostData[0] = m.group(1);
			hostData[1] = m.group(2);
			hostData[2] = m.group(3);
			result.add(hostData);
		}
		return result;
	}
	
	/**
	 * Collects the quoted name from each New-Datacenter line, in script order, as a one-element
	 * array.
	 */
	public static List<String[]> extractDCsIntoList(String powerCLIFile) {
		List<String[]> result = new ArrayList<String[]>();
		Pattern p = Pattern.compile("New-Datacenter -Location .* -name \"(.*)\"");
		Matcher m = p.matcher(powerCLIFile);
		while(m.find()) {
			String datacenterName = m.group(1);
			String[] datacenterData = new String[1];
			datacenterData[0] = datacenterName;
			result.add(datacenterData);
		}
		return result;
	}
	
	/**
	 * Works like extractDCsIntoList but matches New-Cluster lines, whose flag is spelled -Name
	 * with a capital N.
	 */
	public static List<String[]> extractClustersIntoList(String powerCLIFile) {
		List<String[]> result = new ArrayList<String[]>();
		Pattern p = Pattern.compile("New-Cluster -Location .* -Name \"(.*)\"");
		Matcher m = p.matcher(powerCLIFile);
		while(m.find()) {
			String clusterName = m.group(1);
			String[] clusterData = new String[1];
			clusterData[0] = clusterName;
			result.add(clusterData);
		}
		return result;
	}
	
	public static Set<String> extractNamesFromTextArea(String textArea) {
		System.out.println("text is "+textArea);
		Set<String> result = new HashSet<String>();
		// Each find takes one line plus its optional line break; blank lines and the final empty
		// match at the end give an empty group that the length check skips, and duplicate names
		// collapse in the set.
		Pattern p = Pattern.compile("(.*)\\R?");
		Matcher m = p.matcher(textArea);
		while(m.find()) {
			String name = m.group(1);
			if(name != null && name.length() != 0) {
				result.add(name);
			}
		}
		return result;
	}
	
	/**
	 * Consumes one replacement per matching Add-VMHost line, in order, keeping groups 1, 3, 5 and
	 * 7 and swapping in elements 0, 1 and 2; for example "Add-VMHost h1 -Location dc -user root
	 * -password 'x' -Force" with {"h2","admin","y"} becomes "Add-VMHost h2 -Location dc -user
	 * admin -password 'y' -Force". A matching line with no replacement left is not copied to the
	 * output.
	 */
	public static String replaceHostInfo(String powerCLIFile, List<String[]> replacements) {
		Pattern p = Pattern.compile("(Add-VMHost )(.*)( -Location .* -user )(.*)( -password ')(.*)(' -Force.*)");
		Iterator<String[]> replacementIterator = replacements.iterator();
		System.out.println("Generating new PowerCLI code...: ");
		StringBuffer result = new StringBuffer();
		// Lines are only recognised separately when the script uses the platform line separator,
		// and every line written back gets one, including the last.
		String[] lines = powerCLIFile.split(System.getProperty("line.separator"));
		for(String line : lines) {
			Matcher m = p.matcher(line);
			if(m.find()) {
				if(replacementIterator.hasNext()) {
					String[] currentReplacement = replacementIterator.next();
					String newString = m.group(1) + currentReplacement[0] + m.group(3) + currentReplacement[1] + m.group(5) + currentReplacement[2] + m.group(7);
					result.append(newString+System.getProperty("line.separator"));
				}
			} else {
				result.append(line+System.getProperty("line.separator"));
			}
		}
		System.out.println("Generating new PowerCLI code DONE");
		return result.toString();
	}

	/**
	 * Copies every line from a matching START marker through its END marker; a null name or type
	 * returns null.
	 */
	private static String extractFromPowerCLI(String powerCLIFile, String entityName, String entityType, String command) {
		if(entityName == null || entityType == null) {
			return null;
		}

		String entityStart;
		String entityEnd;
		if(command == null) {
			// A null command matches a marker with any command word; the name is taken literally
			// and must end the marker line, so "DC1" does not match the markers of "DC10".
			entityStart = "START .* "+entityType+": "+Pattern.quote(entityName)+"$";
			entityEnd = "END .* "+entityType+": "+Pattern.quote(entityName)+"$";
		} else {
			entityStart = "START "+command+" "+entityType+": "+Pattern.quote(entityName)+"$";
			entityEnd = "END "+command+" "+entityType+": "+Pattern.quote(entityName)+"$";
		}
		Pattern startPattern = Pattern.compile(entityStart);
		Pattern endPattern = Pattern.compile(entityEnd);
		
		//collect the lines between the matching START and END markers
		System.out.println("Generating new PowerCLI code to restore "+entityType+" "+entityName+" "+command);
		StringBuffer result = new StringBuffer();
		String[] lines = powerCLIFile.split(System.getProperty("line.separator"));
		// A counter rather than a flag, so START, START, END leaves it at 1 and copying continues
		// until the second END; an END with nothing open is ignored.
		int inRegion = 0;
		for(String line : lines) {
			Matcher mStart = startPattern.matcher(line);
			Matcher mEnd = endPattern.matcher(line);
			// find() lets the marker sit anywhere on the line, such as after a comment sign,
			// because only the end of the line is anchored.
			if(mStart.find()) {
				result.append(line+System.getProperty("line.separator"));
				inRegion++;
			} 
			else if(mEnd.find() && inRegion > 0) {
				result.append(line+System.getProperty("line.separator"));
				inRegion--;
			} 
			else if(inRegion > 0) {
				result.append(line+System.getProperty("line.separator"));
			}
		}
		System.out.println("Generating new PowerCLI code to restore "+entityType+" "+entityName+" "+command+" DONE");
		return result.toString();
	}
	
	public static String extractClusterOrDC(String powerCLIFile, String entityName, String entityType) {
		return extractFromPowerCLI(powerCLIFile, entityName, entityType, null);
	}
	
	public static String extractDC(String powerCLIFile, String entityName) {
		return extractFromPowerCLI(powerCLIFile, entityName, "DC", null);
	}
	
	/**
	 * The output puts the parent datacenter's CREATE and folder regions before the cluster region.
	 */
	public static String extractCluster(String powerCLIFile, String entityName, String parentDCName) {
		StringBuilder sb = new StringBuilder();
		sb.append(extractFromPowerCLI(powerCLIFile, parentDCName, "DC", "CREATE"));
		sb.append(extractFromPowerCLI(powerCLIFile, parentDCName, "FOLDER_IN_DC", "CREATE"));
		sb.append(extractFromPowerCLI(powerCLIFile, entityName, "CLUSTER", null));
		return sb.toString();
	}
	
	public static String extractRolesAndPermissions(String powerCLIFile) {
		// "ALL" is the name under which script-wide regions such as roles and permissions are
		// marked.
		return extractFromPowerCLI(powerCLIFile, "ALL", "ROLE_PERM", null);
	}
	
	public static String extractCustomFields(String powerCLIFile) {
		StringBuffer customFieldsSb = new StringBuffer();
		// Definitions are appended before values, keeping that order in the returned script.
		customFieldsSb.append(extractFromPowerCLI(powerCLIFile, "ALL", "CUSTOM_FIELD_DEF", null));
		customFieldsSb.append(extractFromPowerCLI(powerCLIFile, "ALL", "CUSTOM_FIELD_VALUE", null));
		return customFieldsSb.toString();
	}
}
