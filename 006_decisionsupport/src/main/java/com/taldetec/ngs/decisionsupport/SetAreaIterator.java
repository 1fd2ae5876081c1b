/*
 * Merges the variant streams of several variomes into rows of variants that share a locus, relying
 * on each stream coming in ascending compareTo order. reset opens one iterator per variome, and
 * getNextRow keeps one buffered head per iterator, takes the smallest, gathers every equal head
 * and records which variomes took part as a BitSet. A row is kept only if that BitSet is one of
 * the allowed patterns. The count methods run the same merge over fully loaded arrays.
 * getFilterMetricsCount runs countTotalAndGene on worker threads that report back through update
 * into metricsCount.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Implements Observer so that the dseThread workers started by getFilterMetricsCount can hand
 * their count maps back through update.
 */
public class SetAreaIterator implements Iterator, Observer {
    
	private List<Variome> variomes;
	/**
	 * Allowed membership patterns, where bit i set means variome i has a variant at the locus;
	 * null accepts every pattern.
	 */
	private List<BitSet> bitsets;
	private Filter filter;
	/**
	 * When true, only the first variome is filtered and the others are read unfiltered; rows and
	 * counts then keep only loci where the first variome takes part.
	 */
	private boolean filterOnFirstVariomeOnly;
	private List<Iterator> iterators;
	/**
	 * Slot i becomes null once its head is used in a row, and findNextSmallestLocus refills it
	 * from iterator i on its next call.
	 */
	private Variant[] nextVariantInAllVariomes;   // this stores the next Variant read from iterators
	/**
	 * Row fetched by hasNext and held until next returns it, so repeated hasNext calls do not skip
	 * rows.
	 */
	private Variant[] nextRow;
	/**
	 * Projection that the count methods set on each variome while its query runs; static, so every
	 * instance shares it.
	 */
	public static List<String> selectedFields;
	/**
	 * Written by update from worker threads and cleared at the start of getFilterMetricsCount.
	 */
	public Map<String, Integer> metricsCount = new HashMap<String, Integer>();

	// Get the logger
	private static final Logger logger = Logger.getLogger(SetAreaIterator.class);

	static {
		selectedFields = new ArrayList<String>();
		selectedFields.add("_id");	// make sure id field is always returned
		selectedFields.add("t");
		selectedFields.add("r");
		selectedFields.add("END");
		selectedFields.add("fusiondet");
		selectedFields.add("fl");
		selectedFields.add("a.refgene.g");
		selectedFields.add("a.ensgene.g");
		selectedFields.add("FN3BP");
		selectedFields.add("FN5BP");

	}
	
	/**
	 * Opens the iterators at once through reset, so an exception from a variome query is thrown
	 * here.
	 */
	public SetAreaIterator(List<Variome> variomes, List<BitSet> bs, Filter filter, boolean filterOnFirstVariomeOnly) throws Exception {
		this.variomes = variomes;
		this.bitsets = bs;
		this.filter = filter;
		this.filterOnFirstVariomeOnly = filterOnFirstVariomeOnly;
		reset();
	}
	
	/**
	 * Wraps iterators that are already open; variomes and filter stay null, so reset cannot be
	 * used on an instance built this way.
	 */
	private SetAreaIterator(List<Iterator> iterators, List<BitSet> bs, boolean filterOnFirstVariomeOnly) {
		this.iterators = iterators;
		this.bitsets = bs;
		this.filterOnFirstVariomeOnly = filterOnFirstVariomeOnly;
		nextVariantInAllVariomes = new Variant[iterators.size()];
	}
	
	/**
	 * Reopens every iterator from the start and empties the head buffer; variomes must be
	 * non-empty because index 0 is read unconditionally.
	 */
	public void reset() throws Exception {
		iterators = new ArrayList<Iterator>();
		iterators.add(variomes.get(0).filter(filter));
		for (int i = 1; i < variomes.size(); i++)
		{
			if (!filterOnFirstVariomeOnly) iterators.add(variomes.get(i).filter(filter, true));
			else iterators.add(variomes.get(i).iterator());
		}
		
		nextVariantInAllVariomes = new Variant[iterators.size()];
	}
	
	/**
	 * Fills each empty slot from its iterator, then returns the smallest buffered head, or null
	 * once every slot is empty and every iterator exhausted. On ties the earliest slot wins,
	 * because only a strictly positive compare replaces the candidate.
	 */
	private Variant findNextSmallestLocus() {
		Variant variant = null;
		for (int i = 0; i < nextVariantInAllVariomes.length; i++) {
			if (nextVariantInAllVariomes[i] == null && iterators.get(i).hasNext()) nextVariantInAllVariomes[i] = (Variant)iterators.get(i).next();
			if (nextVariantInAllVariomes[i] != null) {
				if (variant == null) {
					variant = nextVariantInAllVariomes[i];
				}
				else {
					int result = variant.compareTo(nextVariantInAllVariomes[i]);
					if (result > 0) {
						variant = nextVariantInAllVariomes[i];
					}
				}
			}
		}
		
		return variant;
	}
	
	/**
	 * Clears every head equal to v, so only those iterators advance on the next refill; heads at
	 * later loci stay buffered.
	 */
	private void advanceToNextLocus(Variant v) {
		for (int i = 0; i < nextVariantInAllVariomes.length; i++) {
			Variant current = nextVariantInAllVariomes[i];
			if (current != null) {
				if (current.compareTo(v) == 0) {
					nextVariantInAllVariomes[i] = null;
				}
			}
		}
	}
	
	/**
	 * Tries loci in ascending order until one passes the checks, returning its row or null at the
	 * end of all streams. Example with three variomes whose smallest heads are in variomes 0 and
	 * 2: the row is {v0, null, v2}, the bitset is {0, 2}, and the row is kept if bitsets is null
	 * or holds {0, 2}.
	 */
	private Variant[] getNextRow() throws Exception{
		boolean found = false;
		Variant nextVariant = null;
		Variant[] variantsAtSameLocus = null;
		
		nextVariant = findNextSmallestLocus();
		while (!found && nextVariant != null){
			variantsAtSameLocus = new Variant[nextVariantInAllVariomes.length];
			for (int i = 0; i < nextVariantInAllVariomes.length; i++) {
				Variant v = nextVariantInAllVariomes[i];
				if (v != null) {
					if (v.compareTo(nextVariant) == 0) {
						variantsAtSameLocus[i] = v;
					}
				}
			}
			// Counts non-fusion records always, and fusion records only when their presence is
			// present or present-non-targeted.
			int count = 0;
			BitSet currentbs = new BitSet(variantsAtSameLocus.length);
			for (int i = 0; i < variantsAtSameLocus.length; i++) {
				if (variantsAtSameLocus[i] != null) {
					currentbs.set(i);
					/* count variants without fusion presence, and fusions only when present */
					String fp = variantsAtSameLocus[i].getFusionPresence();
					if (fp != null) {
						if (fp.equalsIgnoreCase("present") || fp.equalsIgnoreCase("present-non-targeted"))
							count++;					
					}
					else {
						count++;
					}	

					// Variants of a rejected locus keep this zero; accepted rows overwrite it
					// below.
					variantsAtSameLocus[i].setFreq(0.0);
				}
			}
			// With filterOnFirstVariomeOnly, a locus absent from the first variome is dropped
			// whatever the bitsets say.
			if (!filterOnFirstVariomeOnly || currentbs.get(0)) {
				if (bitsets == null || bitsets.contains(currentbs)) {
					found = true;
					// The divisor is the number of variomes, not the number present: four variomes
					// with two counted variants give 2*1.0/4 = 0.5.
					double freq = count*1.0/variantsAtSameLocus.length;
					for (int ib = 0; ib < variantsAtSameLocus.length; ib++) {
						if (variantsAtSameLocus[ib] != null) {
							variantsAtSameLocus[ib].setFreq(freq);
							/* records with fusiondet that are neither fusion nor expression get NA */
							if (variantsAtSameLocus[ib].containsField("fusiondet")) {
								if (!variantsAtSameLocus[ib].isFusion() && !variantsAtSameLocus[ib].isExpression()) {
									variantsAtSameLocus[ib].setFreq("NA");	
								}
							}		
							// Each variant keeps the membership pattern of its locus.
							variantsAtSameLocus[ib].setBitSetKey(currentbs);
						}
					}
				}
			}
			
			// we need to find the next smallest locus now
			if (found) {
				// The loop ends because found is true; nextVariant is not looked up again until
				// the next call.
				advanceToNextLocus(nextVariant);
			}
			else {
				// The rejected row is dropped and the loop retries at the next smallest locus.
				variantsAtSameLocus = null;
				advanceToNextLocus(nextVariant);
				nextVariant = findNextSmallestLocus();
			}
		}
		return variantsAtSameLocus;
	}

	/**
	 * Fetches a row only when none is buffered; an exception from the merge is logged and reported
	 * as false.
	 */
	public boolean hasNext() {
		boolean hasnext = false;
		try {
			if (nextRow == null) {
				nextRow = getNextRow();
				hasnext = nextRow != null ? true : false;
			}
			else {
				hasnext = true;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return hasnext;
	}

	/**
	 * Returns the row buffered by hasNext, or fetches one directly; it gives null at the end of
	 * data or on error, and the buffer is cleared in every case.
	 */
	public Object next() {
		Variant[] row = nextRow;
		try{
			if (row == null) {
				row = getNextRow();
			}
		}
		catch(Exception e){
			logger.error(e.getMessage());
		}
		nextRow = null;
		return row;
	}

	public void remove() {
	}

	/**
	 * Zero or negative is a no-op; running out of rows early throws with the number actually
	 * skipped.
	 */
	public void skip(int skip) throws Exception {
		if (skip > 0) {
			int i = 0;
			for(i = 0; i < skip && hasNext(); i++) {
				next(); // just skip it
			}
			if (i < skip) {
				throw new Exception("Skip passing the end: " + i + " out of " + skip + ".");
			}
		}
	}
	
	/**
	 * Every iterator must be a VariantIterator for the cast to succeed; non-positive sizes are
	 * ignored.
	 */
	public void batchSize(int batchSize) {
		if (batchSize > 0) {
			for (int i = 0; i < iterators.size(); i++) {
				((VariantIterator)iterators.get(i)).batchSize(batchSize);
			}
		}
	}

	/**
	 * Delegates with suppressGDSFilter set to true.
	 */
	public int count(List<Variome> variomes, List<BitSet> bs, Filter f) throws Exception {
		return count(variomes, bs, f, true);
	}

	/**
	 * Loads each variome completely into memory, then walks the arrays with one cursor per variome
	 * and counts loci whose membership bitset passes bs. Unlike getNextRow, fusion presence plays
	 * no part here.
	 */
	public int count(List<Variome> variomes, List<BitSet> bs, Filter f, boolean suppressGDSFilter) throws Exception { 
		int total = 0;
		int i = 0;
		List<List<DBObject>> data = new ArrayList<List<DBObject>>();
		for (Variome v : variomes) {
			// The projection is set only for this query and reset to null afterwards, so later
			// queries on the variome fetch all fields.
			v.setSearchFields(selectedFields);
			
			if (i > 0 && filterOnFirstVariomeOnly) {
				data.add(((VariantIterator)v.iterator()).toArray());
			}
			else {
				data.add(v.filter(f, suppressGDSFilter).toArray());
			}
			
			v.setSearchFields(null);
			i++;
		}
		String sbs = bs == null ? "null" : bs.toString();
		logger.warn("counting " + variomes.size() + " variomes with bitsets: " + sbs);
		int nvariomes = variomes.size();
		// indexes[k] is the cursor into variome k's array.
		int[] indexes = new int[nvariomes];
		Variant smallest = null;
		
		while (true) {
			smallest = null;
			// Finds the smallest variant under the cursors. When only the first variome is
			// filtered and its array is used up, the break at index 0 leaves smallest null, and
			// the outer loop ends.
			for(int ind = 0; ind < nvariomes; ind++) {
				int pointer = indexes[ind];
				if (pointer < data.get(ind).size()) {
					Variant current = (Variant)data.get(ind).get(pointer);
					
					if (smallest == null) 
						smallest = current;
					else {
						int result = current.compareTo(smallest);
						if (result < 0) smallest = current;
					}
				}
				else if (ind == 0 && filterOnFirstVariomeOnly) {
					// the first variome is exhausted, nothing more to count
					break;
				}
			}
			if (smallest == null) break;
			else {
				// Sets bit k and advances cursor k for every variome whose current variant equals
				// smallest, so all copies of a locus are used together.
				BitSet bss = new BitSet(nvariomes);
				for (int ind = 0; ind < nvariomes; ind++) {
					if (indexes[ind] < data.get(ind).size()) {
						Variant current = (Variant)data.get(ind).get(indexes[ind]);
						if (current.compareTo(smallest) == 0) {
							bss.set(ind);
							indexes[ind]++;
						}
					}
				}
				// contains uses BitSet equality, so only the exact pattern matches: {0} does not
				// match a locus found in {0, 1}.
				if (bs == null || bs.contains(bss)) {
					if (filterOnFirstVariomeOnly) {
						if (bss.get(0)) total++;
					}
					else total++;
				}
			}
		}

		logger.warn("counted variants: " + total);
		return total;

	}

	public Map<String, Integer> countTotalAndGene(List<Variome> variomes, List<BitSet> bs, Filter f) throws Exception {
		return countTotalAndGene(variomes, bs, f, true);
	}

	/**
	 * Same merge as count, but it also gathers gene names from every matching variant; "gene" is
	 * the number of distinct names across all passing loci.
	 */
	public Map<String, Integer> countTotalAndGene(List<Variome> variomes, List<BitSet> bs, Filter f, boolean suppressGDSFilter) throws Exception { 
		int total = 0;
		Set<Object> genes = new HashSet<Object>();
		int i = 0;
		List<List<DBObject>> data = new ArrayList<List<DBObject>>();
		for (Variome v : variomes) {
			v.setSearchFields(selectedFields);
			
			if (i > 0 && filterOnFirstVariomeOnly) {
				data.add(((VariantIterator)v.iterator()).toArray());
			}
			else {
				data.add(v.filter(f, suppressGDSFilter).toArray());
			}
			
			v.setSearchFields(null);
			i++;
		}
		String sbs = bs == null ? "null" : bs.toString();
		logger.warn("counting " + variomes.size() + " variomes with bitsets: " + sbs);
		int nvariomes = variomes.size();
		int[] indexes = new int[nvariomes];
		Variant smallest = null;
		while (true) {
			smallest = null;
			for(int ind = 0; ind < nvariomes; ind++) {
				int pointer = indexes[ind];
				if (pointer < data.get(ind).size()) {
					Variant current = (Variant)data.get(ind).get(pointer);
					
					if (smallest == null) 
						smallest = current;
					else {
						int result = current.compareTo(smallest);
						if (result < 0) smallest = current;
					}
				}
				else if (ind == 0 && filterOnFirstVariomeOnly) {
					// the first variome is exhausted, nothing more to count
					break;
				}
			}
			if (smallest == null) break;
			else {
				 // Genes of this locus are collected first and join the set only if the locus
				 // passes the checks.
				 List<Object> tgs = new ArrayList<Object>();
				BitSet bss = new BitSet(nvariomes);
				for (int ind = 0; ind < nvariomes; ind++) {
					if (indexes[ind] < data.get(ind).size()) {
						Variant current = (Variant)data.get(ind).get(indexes[ind]);
						if (current.compareTo(smallest) == 0) {
							bss.set(ind);
							indexes[ind]++;
							List<String> glist = current.getGenes();
							if (glist != null && !glist.isEmpty()) {
								tgs.addAll(glist);
							}
						}
					}
				}
				if (bs == null || bs.contains(bss)) {
					if (filterOnFirstVariomeOnly) {
						if (bss.get(0)) {
							total++;
							genes.addAll(tgs);
						}
					}
					else {
						total++;
						genes.addAll(tgs);
					}
				}
			}
		}

		Map<String, Integer> results = new HashMap<String, Integer>();
		results.put("total", total);
		results.put("gene", genes.size());

		logger.warn("counted variants: " + results.toString());
		return results;

	}

	public Map<BitSet, Integer> count(List<Variome> variomes, Filter f) throws Exception {
		return count(variomes, f, true);
	}

	/**
	 * Counts every membership pattern in one pass. Keys are seeded with each non-empty bitset that
	 * DBUtil.buildPermutation yields for nvariomes, and the increment below reads the seeded entry
	 * for the observed pattern.
	 */
	public Map<BitSet, Integer> count(List<Variome> variomes, Filter f, boolean suppressGDSFilter) throws Exception { 
		HashMap<BitSet, Integer> counts = new HashMap<BitSet, Integer>();
		int i = 0;
		List<List<DBObject>> data = new ArrayList<List<DBObject>>();
		for (Variome v : variomes) {
			v.setSearchFields(selectedFields);
			
			if (i > 0 && filterOnFirstVariomeOnly) {
				data.add(((VariantIterator)v.iterator()).toArray());
			}
			else {
				data.add(v.filter(f, suppressGDSFilter).toArray());
			}
			
			v.setSearchFields(null);
			i++;
		}
		logger.warn("counting " + variomes.size() + " variomes.");
		int nvariomes = variomes.size();
		List<BitSet> bslist = new ArrayList<BitSet>();
		Stack<BitSet> stack = new Stack<BitSet>();
		DBUtil.buildPermutation(bslist, stack, nvariomes, 2);
		for (BitSet bs : bslist) {
			if (!bs.isEmpty()) counts.put(bs, 0);
		}
		int[] indexes = new int[nvariomes];
		Variant smallest = null;
		while (true) {
			smallest = null;
			for(int ind = 0; ind < nvariomes; ind++) {
				int pointer = indexes[ind];
				if (pointer < data.get(ind).size()) {
					Variant current = (Variant)data.get(ind).get(pointer);
					
					if (smallest == null) 
						smallest = current;
					else {
						int result = current.compareTo(smallest);
						if (result < 0) smallest = current;
					}
				}
				else if (ind == 0 && filterOnFirstVariomeOnly) {
					// the first variome is exhausted, nothing more to count
					break;
				}
			}
			if (smallest == null) break;
			else {
				BitSet bs = new BitSet(nvariomes);
				for (int ind = 0; ind < nvariomes; ind++) {
					if (indexes[ind] < data.get(ind).size()) {
						Variant current = (Variant)data.get(ind).get(indexes[ind]);
						if (current.compareTo(smallest) == 0) {
							bs.set(ind);
							indexes[ind]++;
						}
					}
				}
				if (filterOnFirstVariomeOnly) {
					// BitSet hashes and compares by its bits, so the freshly built bs finds the
					// seeded key that has the same bits.
					if (bs.get(0)) counts.put(bs, counts.get(bs)+1);
				}
				else counts.put(bs, counts.get(bs)+1);
			}
		}
		logger.warn("counted variants: " + counts.toString());
		return counts;

	}


	public double getFreq(Variant variant) {
		return variant.getFreq();
	}
	
	@Override
	protected void finalize() throws Throwable {
	}

	/**
	 * Starts a dseThread for each count job, each calling countTotalAndGene on this instance by
	 * reflection: an unfiltered total, a hidden count, and one job per filter in the chain.
	 * Results arrive through update, and the derived figures are computed only after every thread
	 * is joined.
	 */
	public Map<String, Integer> getFilterMetricsCount(List<Variome> variomes, List<BitSet> bitsets, FilterChain fc) throws Exception {
		metricsCount.clear();
		List<dseThread> threads = new ArrayList<dseThread>();
		
		// total count
		Class[] paramsTotal = new Class[3];
		paramsTotal[0] = List.class;
		paramsTotal[1] = List.class;
		paramsTotal[2] = Filter.class;
		Object[] paramValsTotal = new Object[3];
		paramValsTotal[0] = variomes;
		paramValsTotal[1] = bitsets;
		// A null filter gives the unfiltered total.
		paramValsTotal[2] = null;
		threads.add(new dseThread("total", this, "countTotalAndGene", paramsTotal, paramValsTotal));
		threads.get(0).addObserver(this);
		threads.get(0).start();
		
		// hidden
		SimpleExpression simpleHidden = new SimpleExpression();
		simpleHidden.key = "opf";
		simpleHidden.op = SimpleExpression.SimpleOperation.EQ;
		simpleHidden.value = false;
		Filter fHidden = new Filter();
		fHidden.setExpression(simpleHidden);
		
		Class[] paramsHidden = new Class[3];
		paramsHidden[0] = List.class;
		paramsHidden[1] = List.class;
		paramsHidden[2] = Filter.class;
		Object[] paramValsHidden = new Object[3];
		paramValsHidden[0] = variomes;
		paramValsHidden[1] = bitsets;
		paramValsHidden[2] = fHidden;
		threads.add(new dseThread("hidden", this, "countTotalAndGene", paramsHidden, paramValsHidden));
		threads.get(1).addObserver(this);
		threads.get(1).start();
		
		// filterchain
		if (fc != null && !fc.isEmpty()) {
			for (int i = 0; i < fc.getNumOfFilters(); i++) {
				Class[] params = new Class[3];
				params[0] = List.class;
				params[1] = List.class;
				params[2] = Filter.class;
				Object[] paramVals = new Object[3];
				paramVals[0] = variomes;
				paramVals[1] = bitsets;
				paramVals[2] = fc.combineFilters(i+1);
				threads.add(new dseThread("filterchain"+i, this, "countTotalAndGene", params, paramVals));
				// List index is i+2 because the total and hidden jobs occupy slots 0 and 1.
				threads.get(i+2).addObserver(this);
				threads.get(i+2).start();
			}
		}
		
		// Joining only after all threads have started lets the jobs run concurrently; metricsCount
		// is complete only after the last join.
		for (dseThread t : threads) {
			t.join();
		}
		// Without a filter chain, everything counts as filtered in. Otherwise the last chain job
		// gives filteredin, and filteredout is the remainder: a total of 120 with a last chain
		// count of 45 gives 75.
		if (!metricsCount.containsKey("filterchain0")) {
			metricsCount.put("filteredin", metricsCount.get("total"));
			metricsCount.put("filteredout", 0);
		}
		else {
			metricsCount.put("filteredin", metricsCount.get("filterchain"+(fc.getNumOfFilters()-1)));
			metricsCount.put("filteredout", metricsCount.get("total")-metricsCount.get("filteredin"));
		}
		logger.info("metricsCount is " + metricsCount.toString());
		return metricsCount;
		
	}

	/**
	 * Synchronized because several worker threads write into the shared HashMap. The thread id
	 * selects the keys, and results from other observables or that are not maps are ignored.
	 */
	public synchronized void update(Observable observable, Object object) {
		String id = null;
		if (observable instanceof dseThread.dseObservable) {
			id = ((dseThread.dseObservable)observable).getID();
			if (id != null && !id.isEmpty()) {
				if (object != null && object instanceof Map<?, ?>) {
					@SuppressWarnings("unchecked")
					Map<String, Integer> results = (Map<String, Integer>)object;
					if (id.equalsIgnoreCase("total")) {
						metricsCount.put("total", results.get("total"));
						metricsCount.put("genetotal", results.get("gene"));
					}
					else if (id.equalsIgnoreCase("hidden")) {
						metricsCount.put("hidden", results.get("total"));
						metricsCount.put("genehidden", results.get("gene"));
					}
					else if (id.startsWith("filterchain")) {
						metricsCount.put(id, results.get("total"));
						metricsCount.put("gene"+id, results.get("gene"));
					}
				}
			}
		}
		
	}
	
	/**
	 * Closes only the iterators that are VariantIterator instances; any other iterators are left
	 * as they are.
	 */
	public void close() {
		if (iterators != null && !iterators.isEmpty()) {
			for (Iterator it : iterators) {
				if (it instanceof VariantIterator) ((VariantIterator)it).close();
			}
		}
		

	}
}
