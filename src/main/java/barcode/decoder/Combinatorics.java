/*
 * Ranks a sequence of widths among sequences of the same length and sum. At each position it adds
 * the number of sequences that hold a smaller value there, using binomial counts. Completions with
 * an element above index are removed, and one further exclusion applies when fullGroupFound is
 * set.
 */
package barcode.decoder;

public abstract class Combinatorics {

    private static int binomial(int n, int r) {
        // Puts the smaller of r and n - r in j and the larger in r, so the fewest factors are
        // multiplied. For binomial(5, 2) this gives j = 2 and r = 3, and v1 goes 5/1 = 5, then
        // 5·4/2 = 10.
        var j = n - r;

        if (j > r) {
            j = r;
            r = n - j;
        }

        var v1 = 1;
        var v2 = 1;

        while (n > r) {
            v1 *= n--;

            if (v2 <= j) {
                v1 /= v2++;
            }
        }

        while (v2 <= j) {
            v1 /= v2++;
        }

        return v1;
    }

    public static int countCombinations(final int[] array, final int index, final boolean fullGroupFound) {
        var length = array.length;
        var sum = 0;

        for (var i : array) {
            sum += i;
        }

        var answer = 0;
        var groupingNumber = 0;
        var position = 0;

        while (position < length - 1) {
            var thisGroupSize = 1;
            var bitmask = 1 << position;
            groupingNumber |= bitmask;

            while (thisGroupSize < array[position]) {
                var remaining = sum - thisGroupSize;
                var elementsLeft = length - position;
                // Counts the ways to split remaining into elementsLeft - 1 parts of at least one
                // each.
                var candidate = binomial(remaining - 1, elementsLeft - 2);

                // groupingNumber is zero only after this position's first trial value, and only
                // when every earlier position held more than 1, because a value of 1 leaves its
                // bit set.
                if (fullGroupFound && groupingNumber == 0 && remaining - (elementsLeft - 1) >= elementsLeft - 1) {
                    candidate -= binomial(remaining - elementsLeft, elementsLeft - 2);
                }

                if (elementsLeft - 1 > 1) {
                    var count = 0;
                    var b = remaining - (elementsLeft - 2);

                    // For each value b above index, counts the completions in which one element
                    // equals b, then multiplies by the number of slots that element could take.
                    while (b > index) {
                        count += binomial(remaining - b - 1, elementsLeft - 3);
                        b--;
                    }

                    candidate -= count * (length - 1 - position);
                } else if (remaining > index) {
                    candidate--;
                }

                answer += candidate;
                thisGroupSize++;
                groupingNumber &= ~bitmask;
            }

            sum -= thisGroupSize;
            position++;
        }

        return answer;
    }
}
