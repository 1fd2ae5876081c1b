/*
 * Turns a free-text variant search string into a Filter tree built from SimpleExpression and
 * LogicalExpression nodes. The constructor trims the text, and parse splits it at top-level spaces
 * into child nodes, each of which is parsed in turn, so a node with no children is a single term
 * or an AND/OR keyword. toFilter walks the tree. Leaf terms go through convertToFilter, which
 * resolves keys and a value and hands them to the locus, existence, wildcard, range or list
 * builders. Inner nodes join their children's expressions from left to right. The static
 * convertToFilter is the entry point: it builds the tree, converts it and logs the result.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.LogicalExpression.LogicalOperation;
import com.taldetec.ngs.decisionsupport.SimpleExpression.SimpleOperation;
import com.taldetec.ngs.decisionsupport.util.dseResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class VariomeSearch {
	/**
	 * Trimmed search text for this node, or null when the input was null or empty.
	 */
	String data;
	/**
	 * Set only by toFilter on a leaf whose text is AND or OR; null on every other node.
	 */
	LogicalOperation op;
	/**
	 * Top-level elements of data, in order; empty when data is a single term.
	 */
	List<VariomeSearch> children = new ArrayList<VariomeSearch>();
	
	private static Logger logger =Logger.getLogger(VariomeSearch.class);
	/**
	 * A null or empty input leaves data null and gives a node with no children and an empty
	 * filter.
	 */
	public VariomeSearch(String data) {
		if(data!=null && !data.isEmpty()){
			this.data=data.trim();
		}else{
			this.data=null;
		}
		// Parsing runs here, so children are ready before toFilter is called.
		parse();
	}

	public LogicalOperation getOp() {
		return op;
	}

	@Override
	public String toString(){
		return this.data;
	}
	/**
	 * Returns the index of the first space after startindex at which parenthesis and bracket depth
	 * are both zero, or -1 when the element runs to the end. A '(' or '[' at startindex is counted
	 * before scanning, so in "(a b) c" from index 0 the inner space is skipped at depth 1 and 5 is
	 * returned.
	 */
	private int getEndElementIndex(int startindex){
		// an element starting at the last character runs to the end of the string
		if(startindex==data.length()-1){
			return -1;
		}
		int endindex = startindex;
		char chr = data.charAt(startindex);
		int paramcount=(chr=='(')?1:0;
		int bracketcount=(chr=='[')?1:0;
		while(endindex<data.length()-1){
			endindex++;
			char cur = data.charAt(endindex);
			if(cur=='('){
				paramcount++;
			}else if (cur==')'){
				paramcount--;
			}else if (cur=='['){
				bracketcount++;
			}else if (cur==']'){
				bracketcount--;
			}else if (cur==' ' && paramcount==0 && bracketcount==0){
				return endindex;
			}
			
			// Reaching the last character without a top-level space means the element extends to
			// the end, which is signalled as -1.
			if(endindex==data.length()-1){
				endindex=-1;
				break;
			}
		}
		return endindex;
	}
	/**
	 * Creates one child per top-level element and removes one pair of enclosing parentheses from
	 * each. If the first element already spans the whole string, the node stays a leaf, and that
	 * is how the recursion stops. "a:1 OR (b:2 c:3)" yields the children "a:1", "OR" and "b:2
	 * c:3", and the last one splits again.
	 */
	public void parse(){
		int index1=0;
		int index2=0;
		// Resetting op and children makes a repeated call start from scratch.
		op=null;
		children.clear();
		String buffer=null;
		if(data==null|| data.isEmpty()){
			return;
		}
		while(index2>=0 && index1<data.length()){
			index2=getEndElementIndex(index1);
			if(index2==-1){
				if(index1==0){
					return;
				}
				buffer=data.substring(index1).trim();
			}else{
				buffer=data.substring(index1,index2).trim();
			}
			if(buffer.startsWith("(") && buffer.endsWith(")")){
				buffer=buffer.substring(1,buffer.length()-1);
			}			
			children.add(new VariomeSearch(buffer));
			// After the final element index2 is -1, so the loop condition ends the scan.
			index1=index2+1;
		}
	}
	
	private boolean hasNegate(){
		return (data!=null && !data.isEmpty() && data.startsWith("-"));
	}
	/**
	 * With a colon after the optional '-', the text before it is the key, mapped through
	 * SearchKeyUtil.getKey unless it is already a short key. A null or empty mapping yields an
	 * empty list. Without such a colon, the term, stripped of enclosing brackets and a leading
	 * '-', goes to SearchKeyUtil.getPotentialKeys, which may return several candidate keys.
	 */
	private List<String> getKeys() throws Exception{
		List<String> keys = new ArrayList<String>();
		if(data==null || data.isEmpty()){
			return keys;
		}
		String key= null;
		String original=null;
		int index1=data.startsWith("-")?1:0;
		int index2=data.indexOf(":");
		if(index2>index1){
			key=data.substring(index1,index2).trim();
			original=key;
			if(!SearchKeyMapper.isShortKey(key)){
				key=SearchKeyUtil.getKey(key);
			}
			if(key!=null && !key.isEmpty()){
				keys.add(key);
			}
		}else{
			String buffer=data;
			if(data.startsWith("[") && data.endsWith("]")){
				buffer=buffer.substring(1,buffer.length()-1);
			}
			if(hasNegate()){
				buffer=buffer.substring(1);
			}
			keys=SearchKeyUtil.getPotentialKeys(buffer);
		}
		return keys;
	}
	/**
	 * Returns the text after the first colon. Terms beginning with chr or CHR instead keep their
	 * whole text, dropping only a leading '-', so the locus parser still sees the chromosome. A
	 * term without a colon is returned whole.
	 */
	private String getValue(){
		String value = null;
		if(data==null || data.isEmpty()){
			return value;
		}
		if(data.contains(":")){
			if (data.startsWith("chr") || data.startsWith("CHR")){
				value=data;
			}else if (data.startsWith("-chr") || data.startsWith("-CHR")){
				value=data.substring(1);
			}else{
			
				int index = data.indexOf(":");
				value= data.substring(index+1).trim();
			}
		}else{
			value=data;
		}
		return value;
	}
	/**
	 * Builds chromosome and position conditions on _id.c and _id.p. A value containing '-' is a
	 * range whose start side becomes chr > C OR (chr == C AND pos >= P) and whose end side becomes
	 * chr < C OR (chr == C AND pos <= P); the two are ANDed. Without positions the sides reduce to
	 * chr >= C and chr <= C. Negation inverts each comparison and joins the sides with OR, so it
	 * matches anything outside the range.
	 */
	private Filter getLocusFilter(String value, boolean isnot) throws Exception{
		Filter f = new Filter();
		if(value==null || value.isEmpty()){
			return f;
		}
		try{
			String chrkey="_id.c";
			String poskey="_id.p";
			Integer chr = null;
			boolean isrange=(value.contains("-"))?true:false;
			List<Expression> elist = new ArrayList<Expression>();
			String[] vlist = value.split("-");
			for(int i=0;i<vlist.length;i++){
				String nvalue=vlist[i].replaceAll("\\*", "");
				String[] v = nvalue.split(":");
				boolean onlypos=false;
				// A second piece, or a non-integer first piece, means the first piece names a
				// chromosome. A lone integer is a position that keeps the chromosome from the
				// previous side, so "chr1:100-200" puts both ends on the same chromosome.
				if(v.length>1 || DBUtil.isInteger(v[0])==false){
					chr=Locus.chrStringToInt(v[0]);
				}else{
					if(v.length==1){
						onlypos=true;
					}
				}
				Integer pos = null;
				if(v.length>1 || onlypos){
					pos=Integer.parseInt(v[v.length-1]);
				}
				if(isrange==false){
					SimpleExpression chrexp = new SimpleExpression();
					chrexp.setKey(chrkey);
					chrexp.setValue(chr);
					chrexp.setOp((isnot==false)?SimpleOperation.EQ:SimpleOperation.NEQ);
					if(pos!=null){
						SimpleExpression posexp = new SimpleExpression();
						posexp.setKey(poskey);
						posexp.setValue(pos);
						posexp.setOp((isnot==false)?SimpleOperation.EQ:SimpleOperation.NEQ);
						LogicalExpression logical = new LogicalExpression();
						logical.setLeft(chrexp);
						logical.setRight(posexp);
						// A negated point follows De Morgan: chr != C OR pos != P.
						logical.setOp((isnot==false)?LogicalOperation.AND:LogicalOperation.OR);
						f.setExpression(logical);
					}else{
						f.setExpression(chrexp);
					}					
				}else{
					if(i==0){
						SimpleExpression chrexp1 = new SimpleExpression();
						chrexp1.setKey(chrkey);
						chrexp1.setValue(chr);
						chrexp1.setOp((isnot==false)?((pos==null)?SimpleOperation.GE:SimpleOperation.GT):SimpleOperation.LT);
						
						SimpleExpression chrexp2 = new SimpleExpression();
						chrexp2.setKey(chrkey);
						chrexp2.setValue(chr);
						chrexp2.setOp(SimpleOperation.EQ);
						
						SimpleExpression posexp2 = new SimpleExpression();
						posexp2.setKey(poskey);
						posexp2.setValue(pos);
						posexp2.setOp((isnot==false)?SimpleOperation.GE:SimpleOperation.LT);
						
						LogicalExpression logical2 = new LogicalExpression();
						logical2.setLeft(chrexp2);
						logical2.setRight(posexp2);
						logical2.setOp(LogicalOperation.AND);
						
						LogicalExpression logical= new LogicalExpression();
						logical.setLeft(chrexp1);
						logical.setRight(logical2);
						logical.setOp(LogicalOperation.OR);
						// The start bound is stored so the end bound built at i == 1 can be joined
						// to it.
						elist.add((pos==null)?chrexp1:logical);
					}else{
						SimpleExpression chrexp1 = new SimpleExpression();
						chrexp1.setKey(chrkey);
						chrexp1.setValue(chr);
						chrexp1.setOp((isnot==false)?((pos==null)?SimpleOperation.LE:SimpleOperation.LT):SimpleOperation.GT);
						
						SimpleExpression chrexp2 = new SimpleExpression();
						chrexp2.setKey(chrkey);
						chrexp2.setValue(chr);
						chrexp2.setOp(SimpleOperation.EQ);
						
						SimpleExpression posexp2 = new SimpleExpression();
						posexp2.setKey(poskey);
						posexp2.setValue(pos);
						posexp2.setOp((isnot==false)?SimpleOperation.LE:SimpleOperation.GT);
						
						LogicalExpression logical2 = new LogicalExpression();
						logical2.setLeft(chrexp2);
						logical2.setRight(posexp2);
						logical2.setOp(LogicalOperation.AND);
						
						LogicalExpression logical= new LogicalExpression();
						logical.setLeft(chrexp1);
						logical.setRight(logical2);
						logical.setOp(LogicalOperation.OR);
						
						LogicalExpression flogical= new LogicalExpression();
						flogical.setLeft(elist.get(0));
						flogical.setRight((pos==null)?chrexp1:logical);
						flogical.setOp((isnot==false)?LogicalOperation.AND:LogicalOperation.OR);
						
						f.setExpression(flogical);
					}
				}
			}
		}catch(Exception e){
			// Any parse failure, such as a non-numeric position, surfaces as an
			// IllegalArgumentException with a resource message.
			throw new IllegalArgumentException(dseResource.EXCEPTION_2043);
		}
		return f;
	}
	/**
	 * Builds one comparison per field. A key starting with a.genes is duplicated as a.refgene and
	 * a.ensgene, each followed by the rest of the key after the second dot, and the two
	 * comparisons are ORed, so a.genes.x becomes a.refgene.x OR a.ensgene.x. The value type
	 * follows the Java type of values.
	 */
	private Filter getSubFilters(String key, Object values, SimpleOperation op){
		Filter f = new Filter();
		String[] keys = null;
		if(key==null || key.isEmpty()){
			return f;
		}
		if(key.startsWith("a.genes")){
			int index1 = key.indexOf(".");
			int index2 = key.indexOf(".",index1+1);
			keys = new String[2];
			if(index1<index2 && index2<key.length()){
				keys[0]="a.refgene" + key.substring(index2);
				keys[1]="a.ensgene" + key.substring(index2);			
			}
		}else{
			keys = new String[1];
			keys[0]=key;
		}
		int count = keys.length;
		SimpleExpression[] simples = new SimpleExpression[count];
		for(int i=0;i<count;i++){
			simples[i] = new SimpleExpression();
			simples[i].setKey(keys[i]);
			simples[i].setValue(values);
			if(values instanceof Integer || values instanceof Integer[]){
				simples[i].setType(ValueType.INTEGER);
			}else if (values instanceof Double || values instanceof Double[]){
				simples[i].setType(ValueType.FLOAT);
			}else{
				simples[i].setType(ValueType.DICTIONARY);					
			}
			simples[i].setOp(op);
			
			// A two-element list whose entries both parse as doubles is replaced by a FLOAT
			// List<Double>, so ["1","5"] becomes [1.0, 5.0]. Otherwise the exception is swallowed
			// and the strings stay DICTIONARY.
			if(values instanceof List && ((List<String>)values).size()==2){
				try{
					List<String> range = (List<String>)values;
					double min = Double.parseDouble(range.get(0));
					double max = Double.parseDouble(range.get(1));
					List<Double> dbRange = new ArrayList<Double>();
					dbRange.add(min);
					dbRange.add(max);
					simples[i].setValue(dbRange);;
					simples[i].setType(ValueType.FLOAT);
				}catch(Exception e){
					//Do nothing
				}
			}
		}
		if(count==1){
			f.setExpression(simples[0]);
		}else if (count==2){
			LogicalExpression logical = new LogicalExpression();
			logical.setLeft(simples[0]);
			logical.setRight(simples[1]);
			logical.setOp(LogicalOperation.OR);
			f.setExpression(logical);
		}
		return f;
	}
	/**
	 * Removes every '*' by joining the tokens between them and escapes parentheses, so "*BRCA(1)*"
	 * becomes "BRCA\(1\)". The result is then matched with LIKE, or with NLIKE when negated.
	 */
	private Filter getRegEx(String key, String value, boolean isnot){
		Filter f= new Filter();
		StringBuilder buffer = new StringBuilder();
		StringTokenizer tokenizer = new StringTokenizer(value,"*");
		while(tokenizer.hasMoreTokens()){
			buffer = buffer.append(tokenizer.nextToken());
		}		
		value = buffer.toString().replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)");	
		if(isnot==false){
			f=getSubFilters(key, value, SimpleOperation.LIKE);
		}else{
			f=getSubFilters(key, value, SimpleOperation.NLIKE);
		}
		return f;
	}
	/**
	 * True only for text opened by [ or ( and closed by ] or ) with exactly one comma, where each
	 * side is empty, an integer or a double. "[,5]" qualifies; "[a,5]" does not.
	 */
	private boolean isRange(String data){
		boolean range = false;
		if(data==null || data.isEmpty() || !(data.startsWith("[") || data.startsWith("(")) ||
				!(data.endsWith("]") || data.endsWith(")")) || 
				StringUtils.countMatches(data,",")!=1 ){
			return range;
		}else{
			range=true;
		}
		
		String[] array = data.substring(1,data.length()-1).trim().split(",");
		for(int i =0;i<array.length;i++){
			if(!(array[i].isEmpty() || DBUtil.isInteger(array[i]) || DBUtil.isDouble(array[i]))){
				range=false;
				return range;
			}
		}
		return range;
	}
	private Object[] getRangeData(String data){
		Object[] rangeData = null;
		if(data==null || data.isEmpty() || !(data.startsWith("[") || data.startsWith("(")) ||
				!(data.endsWith("]") || data.endsWith(")")) || 
				StringUtils.countMatches(data,",")!=1 ){
			return rangeData;
		}
		// A limit of 2 keeps an empty side, so "[1,]" gives {"1", ""} and the empty side stays
		// null as an open bound.
		String[] temp = data.substring(1,data.length()-1).trim().split(",",2);
		boolean isInt=false;
		boolean isDouble=false;
		boolean isString=false;
		for(String s : temp){
			if(s.isEmpty()){
				continue;
			}else if(DBUtil.isInteger(s)){
				isInt=true;
			}else if(DBUtil.isDouble(s)){
				isDouble=true;
			}else{
				isString=true;
			}
		}
		// The widest kind found wins: any non-numeric side gives String, else any double gives
		// Double, else Integer. With both sides empty, null is returned. "(1,2.5]" gives Double
		// {1.0, 2.5}.
		if(isString){
			rangeData = new String[2];
			for(int i =0;i<temp.length;i++){
				if(temp[i].isEmpty()){
					continue;
				}else{
					rangeData[i]=temp[i];
				}
			}
		}else if (isDouble){
			rangeData = new Double[2];
			for(int i =0;i<temp.length;i++){
				if(temp[i].isEmpty()){
					continue;
				}else{
					rangeData[i]=new Double(temp[i]);
				}
			}
		}else if (isInt){
			rangeData = new Integer[2];
			for(int i =0;i<temp.length;i++){
				if(temp[i].isEmpty()){
					continue;
				}else{
					rangeData[i]=new Integer(temp[i]);
				}
			}
		}
		return rangeData;
	}
	/**
	 * '(' and ')' make a bound exclusive, while '[' and ']' make it inclusive. "[0.1,0.5)" gives
	 * >= 0.1 combined with < 0.5; negated, it gives < 0.1 OR >= 0.5. When only one side is given,
	 * the filter holds just that side's comparison.
	 */
	private Filter getRangeFilter(String key, String rangeData, boolean isNot){
		Filter f = new Filter();
		if(key==null || rangeData==null || (rangeData.isEmpty()))
			return f;
		Object[] data = getRangeData(rangeData);
		if(data!=null){
			if(data[0]!=null){		
				SimpleOperation op = null;
				
				if(isNot==false){
					op = (rangeData.startsWith("("))?SimpleOperation.GT:SimpleOperation.GE;
				}else{
					op = (rangeData.startsWith("("))?SimpleOperation.LE:SimpleOperation.LT;
				}
				f = getSubFilters(key, data[0], op);
			}
			if(data[1]!=null){
				SimpleOperation op = null;
				if(isNot==false){
					op = (rangeData.endsWith(")"))?SimpleOperation.LT:SimpleOperation.LE;
					// Non-negated bounds are merged through Filter.getCombinedFilter.
					f=f.getCombinedFilter(getSubFilters(key,data[1],op));
				}else{
					op = (rangeData.endsWith(")"))?SimpleOperation.GE:SimpleOperation.GT;
					Filter f1=getSubFilters(key,data[1],op);
					// With no lower bound, the negated upper comparison stands alone.
					if(f.getExpression()==null){
						f.setExpression(f1.getExpression());
					}else{
						Expression e1=f.getExpression();
						Expression e2=f1.getExpression();
						LogicalExpression logical = new LogicalExpression();
						logical.setLeft(e1);
						logical.setRight(e2);
						logical.setOp(LogicalOperation.OR);
						f.setExpression(logical);
					}
				}
			}
		}
		return f;
	}
	/**
	 * Turns one leaf term into a filter. One sub-filter is built per resolved key, and those that
	 * produce an expression are ORed. A term with no keys gives an empty filter.
	 */
	private Filter convertToFilter() throws Exception{
		Filter f = new Filter();
		if(data==null || data.isEmpty()){
			return f;
		}
		List<String>keylist = new ArrayList<String>();
		String value=null;
		boolean isnot = false;
		isnot=hasNegate();		
		keylist=getKeys();
		value=getValue();
		if(keylist==null ||keylist.isEmpty()){
			return f;
		}
		for(String key : keylist){
			Filter f1 = new Filter();
			if(SearchKeyMapper.isLocus(key)){
				f1=getLocusFilter(value, isnot);
			}else if(SearchKeyMapper.isVKB(key)){
				key=SearchKeyMapper.getLongKeyForVKB(key, value);
				if(key==null){
					continue;
				}
				SimpleExpression simple = new SimpleExpression();
				simple.setSrc(value);
				simple.setOp((isnot==true)?SimpleOperation.NEXISTS:SimpleOperation.EXISTS);
				simple.setValue(true);
				f1.setExpression(simple);
			}else {
				key=SearchKeyMapper.getLongKey(key);
				// A wildcard value is checked before the cmt key, ranges and plain lists, so a '*'
				// anywhere forces a LIKE match.
				if(value.contains("*")){
					f1=getRegEx(key, value, isnot);
				}else if(key.equalsIgnoreCase("cmt")){
					// cmt values are always wrapped in wildcards and routed through getRegEx.
					f1=getRegEx(key, "*"+value+"*", isnot);
				}else if(isRange(value)){
					f1=getRangeFilter(key, value, isnot);
				}else{
					String[] valuearray =null;
					if(value.startsWith("[") && value.endsWith("]")){
						value = value.substring(1, value.length()-1);
					}
					// Commas take precedence over pipes, so "a|b" and "[a,b]" both give IN [a, b].
					if(value.contains(",")){
						valuearray=value.split(",");
					}else{
						valuearray=value.split("\\|");
					}
					List<String> valuelist=Arrays.asList(valuearray);
					if(isnot==false){
						f1=getSubFilters(key, valuelist, SimpleOperation.IN);
					}else{
						f1=getSubFilters(key, valuelist, SimpleOperation.NIN);
					}
				}
				
			}
			if(f1.getExpression()!=null){
				if(f.getExpression()==null){
					f = f1;
				}else{
					LogicalExpression logical = new LogicalExpression();
					logical.setOp(LogicalOperation.OR);
					logical.setLeft(f.getExpression());
					logical.setRight(f1.getExpression());
					f.setExpression(logical);
				}
			}
		}
		return f;
	}
	/**
	 * A leaf whose text is AND or OR, ignoring case, only sets op and returns an empty filter;
	 * other leaves convert their term. Inner nodes fold their children from left to right with no
	 * precedence. An operator joins the running expression to the next operand, and adjacent
	 * operands are joined with AND, so "a OR b c" gives (a OR b) AND c.
	 */
	public Filter toFilter() throws Exception{
		Filter filter = new Filter();
		if(children.isEmpty()){
			if (data!=null && !data.isEmpty()){
				if(this.data.equalsIgnoreCase(LogicalOperation.AND.toString())){
					op=LogicalOperation.AND;
				}else if(this.data.equalsIgnoreCase(LogicalOperation.OR.toString())){
					op=LogicalOperation.OR;
				}else{
					filter=this.convertToFilter();
				}
			}
		}else{
			int lastOpIndex=-1;
			for(int i= 0; i<children.size();i++){
				// The child's toFilter must run before its getOp, because that is where op is
				// assigned.
				Filter ff=children.get(i).toFilter();
				if(children.get(i).getOp()!=null){
					// An operator with nothing before it, as in "OR a", is rejected.
					if(filter.getExpression()==null){
						throw new Exception("Missing operand for "+children.get(i).getOp().toString()+".");
					}
					// Two operators in a row, as in "a AND OR b", are rejected.
					if(lastOpIndex!=-1){
						throw new Exception("Invalid operators "+children.get(i).getOp().toString()+".");
					}else{
						lastOpIndex=i;
					}
				}else{
					if(filter.getExpression()==null){
						filter.setExpression(ff.getExpression());
					}else{
						if (lastOpIndex==(i-1)){
							LogicalExpression logical = new LogicalExpression();
							logical.setLeft(filter.getExpression());
							logical.setOp(children.get(lastOpIndex).getOp());
							logical.setRight(ff.getExpression());
							lastOpIndex=-1;
							filter.setExpression(logical);
						}else{
							LogicalExpression logical = new LogicalExpression();
							logical.setLeft(filter.getExpression());
							logical.setOp(LogicalOperation.AND);
							logical.setRight(ff.getExpression());
							filter.setExpression(logical);
						}
					}
				}
			}
		}
		return filter;
	}
	/**
	 * Logs the input, builds the tree and converts it. The evaluated expression is logged only
	 * when the filter is non-empty.
	 */
	public static Filter convertToFilter(String data) throws Exception{
		logger.info("Search string: "+data );
		VariomeSearch obj = new VariomeSearch(data);
		Filter filter= obj.toFilter();	
		if(filter.getExpression()!=null){
			logger.info("Variome Search Filter is "+filter.getExpression().evaluate().toString());
		}
		return filter;
	}		
}
