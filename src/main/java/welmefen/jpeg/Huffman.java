package welmefen.jpeg;

/**
 * This class generates Huffman coding tables
 */

class Huffman {
	private int freq[], codesize[], bits[], huffval[], huffsize[], huffcode[];
	private int ehufco[], ehufsi[];
	int nsymbols = 163, lastk;

	/**
	 * The order matters. Each step fills the tables the next one reads, and codeSize consumes
	 * freq, so this runs once per set of counts.
	 */
	public void generateTables() {
		codeSize();
		countBits();
		sortInput();
		generateSizeTable();
		generateCodeTable();
		orderCodes();
	}
	
	private void adjustBits() {
		// Lengths above 16 are folded in pairs down to 16 or less; bits has room for lengths up to
		// 32.
		int i = 32, j;
		while (true) {
			if (bits[i] > 0) {
				j = i - 1;
				do {
					j = j - 1;
				} while (bits[j] <= 0);
				bits[i] = bits[i] - 2;
				bits[i - 1] = bits[i - 1] + 1;
				bits[j + 1] = bits[j + 1] + 2;
				bits[j] = bits[j] - 1;
				continue;
			}
			i = i - 1;
			if (i != 16)
				continue;
			while (bits[i] == 0)
				i = i - 1;
			// Drops one code of the longest length, the slot of the reserved last symbol, so no
			// code is all ones.
			bits[i] = bits[i] - 1;
			return;
		}
	}

	private int findMin(int not) {
		int min = Integer.MAX_VALUE, index = -1;
		for (int i = 0; i < freq.length; i++) {
			if (i == not)
				continue;
			// Ties go to the later index; returns -1 when no other positive count remains.
			if (freq[i] <= min && freq[i] > 0) {
				index = i;
				min = freq[i];
			}
		}
		return index;
	}

	/**
	 * Returns the array of symbols that are used in this table
	 */

	public int[] getSymbols() {
		int[] ret = new int[lastk];
		System.arraycopy(huffval, 0, ret, 0, lastk);
		return ret;
	}

	public Huffman() {
		freq = new int[nsymbols];
		bits = new int[33];
		codesize = new int[nsymbols];
		huffval = new int[nsymbols];
		huffsize = new int[nsymbols];
		huffcode = new int[nsymbols];
		ehufco = new int[nsymbols];
		ehufsi = new int[nsymbols];
		// The last symbol is reserved with count 1 so it always takes a code slot; sortInput
		// leaves it out.
		freq[nsymbols - 1] = 1;
	}

	private void generateCodeTable() {
		int k = 0, code = 0, si = huffsize[0];
		while (true) {
			// Canonical codes: consecutive within one length, shifted left on each longer length.
			// Sizes 2,3,3 give 00, 010, 011.
			if (huffsize[k] == si) {
				huffcode[k] = code;
				code++;
				k++;
				continue;
			}
			// huffsize[lastk] is 0 and ends the walk.
			if (huffsize[k] == 0)
				return;
			while (huffsize[k] != si) {
				si++;
				code <<= 1;
			}
		}
	}

	public void countFrequencies(int val)
	{
		freq[val]++;
	}

	public int numberOfCodes() {
		int ret = 0, i = 1;

		do {
			ret += numberOfCodes(i);
		} while (++i < 17);

		return ret;
	}

	public int numberOfCodes(int len) {
		return bits[len];
	}

	private void countBits() {
		for (int i = 0; i < codesize.length; i++) {
			if (codesize[i] != 0)
				bits[codesize[i]]++;
		}

		adjustBits();
	}

	private void sortInput() {
		int k = 0, j;
		for (int i = 1; i <= 32; i++) {
			j = 0;
			while (j < nsymbols - 1) {
				if (codesize[j] == i) {
					huffval[k] = j;
					k++;
				}
				j++;
			}
		}
	}

	private void orderCodes() {
		int i;
		for (int k = 0; k < lastk; k++) {
			i = huffval[k];
			ehufco[i] = huffcode[k];
			ehufsi[i] = huffsize[k];
		}
	}

	private void codeSize() {

		// parent links each merged tree into one chain, so every symbol in both merged trees gets
		// one bit longer.
		int parent[] = new int[freq.length], i;

		for (i = 0; i < parent.length; i++)
			parent[i] = -1;

		while (true) {
			i = findMin(-1);
			int j = findMin(i);
			if (j == -1)
				return;

			freq[i] += freq[j];
			freq[j] = 0;

			codesize[i]++;
			while (parent[i] != -1) {
				i = parent[i];
				codesize[i]++;
			}

			parent[i] = j;
			codesize[j]++;
			while (parent[j] != -1) {
				j = parent[j];
				codesize[j]++;
			}
		}
	}

	/**
	 * Returns the length of the code for a symbol.
	 * 
	 * @param val
	 *            The symbol for which to look up a code length.
	 * @return The length of the code.
	 */
	public int getCodeLength(int val) {
		return ehufsi[val];
	}

	/**
	 * Returns the code for a symbol. Use getCodeLength to determine the
	 * length of the code.
	 * 
	 * @param val
	 *            The symbol for which to get the code.
	 */
	public int getCode(int val) {
		return ehufco[val];
	}

	private void generateSizeTable() {
		int j = 0, i = 1;
		do {
			for (int k = 1; k <= bits[i]; k++) {
				huffsize[j] = i;
				j++;
			}
		} while (++i <= 16);

		huffsize[j] = 0;
		lastk = j;
	}
}
