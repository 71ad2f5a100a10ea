package com.dratanor;

/**
 * Each call to next() returns every value from 0 to k-1 once per round of k calls, in shuffled
 * order, and the bag is reshuffled when a round is used up.
 */
public class RandomGenerator {
    private int index = -1;

    private int[] bag;

    public RandomGenerator(int k) {
        bag = new int[k];
        for (int i = 0; i < k; i++) bag[i] = i;
        shuffleBag();
        index = -1;
    }

    public int next() {
        ++index;
        // With k of 7, calls one to seven read the whole shuffled bag, and the eighth call
        // reshuffles and starts again at index 0. The same value can therefore repeat across a
        // round boundary.
        if (index >= bag.length) {
            shuffleBag();
            index = 0;
        }
        return bag[index];
    }

    private void shuffleBag() {
        // Performs a Fisher–Yates shuffle: walks n down from the bag length, swapping the last
        // unshuffled slot with a random slot in 0..n-1.
        int n = bag.length;
        int k;
        while (n != 0) {
            k = (int) Math.floor(Math.random() * n);
            --n;
            int tmp = bag[n];
            bag[n] = bag[k];
            bag[k] = tmp;
        }
    }

    public static void main(String[] args) {
        RandomGenerator x = new RandomGenerator(7);
        for(int i=0;i<100;i++){
            System.out.println(x.next());
        }
    }
}
